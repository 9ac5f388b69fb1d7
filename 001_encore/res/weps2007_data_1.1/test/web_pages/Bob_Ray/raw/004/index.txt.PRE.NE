Bob/PERSON Ray/PERSON Passengers/O in/O Atlanta/LOCATION thank/O the/O pilot/O Bob/PERSON Ray/PERSON ./O 
Bob/PERSON Ray/PERSON is/O a/O pilot/O for/O Delta/ORGANIZATION Air/ORGANIZATION Lines/ORGANIZATION ./O 
Bob/PERSON Ray/PERSON flies/O Boeing/ORGANIZATION planes/O from/O Atlanta/LOCATION to/O Denver/LOCATION ./O 
The/O aviator/O Bob/PERSON Ray/PERSON trained/O at/O an/O airport/O in/O Georgia/LOCATION ./O 
Bob/PERSON Ray/PERSON home/O 
