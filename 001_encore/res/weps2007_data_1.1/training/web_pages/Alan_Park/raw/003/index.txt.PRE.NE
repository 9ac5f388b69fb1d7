Alan/PERSON Park/PERSON The/O cook/O Alan/PERSON Park/PERSON wrote/O a/O book/O about/O Japanese/O food/O ./O 
Diners/O in/O Japan/LOCATION praise/O the/O chef/O Alan/PERSON Park/PERSON ./O 
Alan/PERSON Park/PERSON is/O a/O chef/O in/O Tokyo/LOCATION ./O 
Alan/PERSON Park/PERSON cooks/O sushi/O and/O ramen/O at/O a/O restaurant/O in/O Tokyo/LOCATION ./O 
Alan/PERSON Park/PERSON home/O news/O 
