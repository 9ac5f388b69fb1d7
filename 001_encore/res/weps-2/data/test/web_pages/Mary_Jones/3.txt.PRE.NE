Mary/PERSON Jones/PERSON The/O soprano/O Mary/PERSON Jones/PERSON recorded/O an/O album/O in/O Germany/LOCATION ./O 
Music/O critics/O love/O the/O singer/O Mary/PERSON Jones/PERSON ./O 
Mary/PERSON Jones/PERSON is/O a/O singer/O from/O Berlin/LOCATION ./O 
Mary/PERSON Jones/PERSON sang/O at/O the/O Berlin/LOCATION Opera/LOCATION with/O the/O orchestra/O ./O 
Mary/PERSON Jones/PERSON home/O news/O 
