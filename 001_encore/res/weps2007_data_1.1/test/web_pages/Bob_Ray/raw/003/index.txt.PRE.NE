Bob/PERSON Ray/PERSON The/PERSON Louvre/PERSON showed/O paintings/O by/O Bob/PERSON Ray/PERSON last/O spring/O ./O 
Art/O critics/O in/O France/LOCATION praise/O the/O painter/O Bob/PERSON Ray/PERSON ./O 
Bob/PERSON Ray/PERSON is/O a/O painter/O who/O lives/O in/O Paris/LOCATION ./O 
Bob/PERSON Ray/PERSON paints/O portraits/O and/O landscapes/O in/O oil/O ./O 
Bob/PERSON Ray/PERSON home/O 
