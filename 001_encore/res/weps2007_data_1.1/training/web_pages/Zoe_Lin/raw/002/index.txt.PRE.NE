Zoe/PERSON Lin/PERSON Zoe/PERSON Lin/PERSON cooks/O sushi/O and/O ramen/O at/O a/O restaurant/O in/O Tokyo/LOCATION ./O 
The/O cook/O Zoe/PERSON Lin/PERSON wrote/O a/O book/O about/O Japanese/O food/O ./O 
Diners/O in/O Japan/LOCATION praise/O the/O chef/O Zoe/PERSON Lin/PERSON ./O 
Zoe/PERSON Lin/PERSON is/O a/O chef/O in/O Tokyo/LOCATION ./O 
Zoe/PERSON Lin/PERSON home/O news/O 
