John/PERSON Smith/PERSON The/O striker/O John/PERSON Smith/PERSON trains/O at/O Old/LOCATION Trafford/LOCATION every/O morning/O ./O 
Fans/O in/O England/LOCATION cheer/O for/O the/O footballer/O John/PERSON Smith/PERSON ./O 
John/PERSON Smith/PERSON is/O a/O footballer/O who/O plays/O for/O Manchester/ORGANIZATION United/ORGANIZATION ./O 
John/PERSON Smith/PERSON scored/O two/O goals/O against/O Liverpool/ORGANIZATION on/O Saturday/O ./O 
John/PERSON Smith/PERSON home/O news/O 
