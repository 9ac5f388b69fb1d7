John/PERSON Smith/PERSON John/PERSON Smith/PERSON is/O a/O painter/O who/O lives/O in/O Paris/LOCATION ./O 
John/PERSON Smith/PERSON paints/O portraits/O and/O landscapes/O in/O oil/O ./O 
The/O Louvre/O showed/O paintings/O by/O John/PERSON Smith/PERSON last/O spring/O ./O 
Art/O critics/O in/O France/LOCATION praise/O the/O painter/O John/PERSON Smith/PERSON ./O 
John/PERSON Smith/PERSON home/O news/O 
