Mary/PERSON Jones/PERSON Mary/PERSON Jones/PERSON won/O a/O case/O before/O the/O Supreme/ORGANIZATION Court/ORGANIZATION of/ORGANIZATION Illinois/ORGANIZATION ./O 
The/O attorney/O Mary/PERSON Jones/PERSON works/O for/O a/O firm/O in/O Chicago/LOCATION ./O 
Clients/O in/O Illinois/LOCATION trust/O the/O lawyer/O Mary/PERSON Jones/PERSON ./O 
Mary/PERSON Jones/PERSON is/O a/O lawyer/O in/O Chicago/LOCATION ./O 
Mary/PERSON Jones/PERSON home/O news/O 
