Zoe/PERSON Lin/PERSON The/O aviator/O Zoe/PERSON Lin/PERSON trained/O at/O an/O airport/O in/O Georgia/LOCATION ./O 
Passengers/O in/O Atlanta/LOCATION thank/O the/O pilot/O Zoe/PERSON Lin/PERSON ./O 
Zoe/PERSON Lin/PERSON is/O a/O pilot/O for/O Delta/ORGANIZATION Air/ORGANIZATION Lines/ORGANIZATION ./O 
Zoe/PERSON Lin/PERSON flies/O Boeing/ORGANIZATION planes/O from/O Atlanta/LOCATION to/O Denver/LOCATION ./O 
Zoe/PERSON Lin/PERSON home/O news/O 
