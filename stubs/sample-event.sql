INSERT INTO launchers (id, eventid, moduletypeid, title) VALUES
    (1, 5, 102, 'Ask a question'), (2, 5, 106, 'Ratings and reviews'), (3, 5, 93, 'Check-in'),
    (4, 5, 90, 'My profile'), (5, 5, 10, 'Agenda'), (6, 5, 40, 'Speakers');
INSERT INTO sessions (id, eventid, name, location, startdate, starttime, endtime, meeting, allowQandA,
    allowSessionRating, allowsessionreview, regcount) VALUES
    (11, 5, 'Opening keynote', 'Hall A', '2027-03-05 00:00:00', '09:00:00', '10:00:00', 0, 1, 1, 1, 120),
    (12, 5, 'Facial rejuvenation', 'Room 2', '2027-03-05 00:00:00', '14:30:00', '15:30:00', 0, 1, 1, 0, 40);
INSERT INTO speakers (id, eventid, firstname, name, allowQandA) VALUES (21, 5, 'Ann', 'Lee', 1), (22, 5, 'Bob', 'Cole', 1);
INSERT INTO speaker_session (speakerid, sessionid) VALUES (21, 11), (22, 12);
INSERT INTO ratingsnreviewssettings (eventid, allowsessionratings, allowsessionreviews, allowspeakerratings,
    allowspeakerreviews) VALUES (5, 1, 1, 0, 0);
INSERT INTO checkinsettings (eventid, supportofflinebehaviour) VALUES (5, 1);
INSERT INTO user (id, eventid, firstname, name, function, company, email) VALUES
    (31, 5, 'Ann', 'Lee', 'Surgeon', 'Miami Clinic', 'ann@example.com');
