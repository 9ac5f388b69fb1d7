Kim/PERSON Wu/PERSON Passengers/O in/O Atlanta/LOCATION thank/O the/O pilot/O Kim/PERSON Wu/PERSON ./O 
Kim/PERSON Wu/PERSON is/O a/O pilot/O for/O Delta/ORGANIZATION Air/ORGANIZATION Lines/ORGANIZATION ./O 
Kim/PERSON Wu/PERSON flies/O Boeing/ORGANIZATION planes/O from/O Atlanta/LOCATION to/O Denver/LOCATION ./O 
The/O aviator/O Kim/PERSON Wu/PERSON trained/O at/O an/O airport/O in/O Georgia/LOCATION ./O 
Kim/PERSON Wu/PERSON home/O 
