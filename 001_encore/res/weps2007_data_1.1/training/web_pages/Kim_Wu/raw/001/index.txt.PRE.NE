Kim/PERSON Wu/PERSON Kim/PERSON Wu/PERSON is/O a/O painter/O who/O lives/O in/O Paris/LOCATION ./O 
Kim/PERSON Wu/PERSON paints/O portraits/O and/O landscapes/O in/O oil/O ./O 
The/O Louvre/LOCATION showed/O paintings/O by/O Kim/PERSON Wu/PERSON last/O spring/O ./O 
Art/O critics/O in/O France/LOCATION praise/O the/O painter/O Kim/PERSON Wu/PERSON ./O 
Kim/PERSON Wu/PERSON home/O 
