CREATE SCHEMA obs;
CREATE TABLE obs.frames (frame_id INTEGER, target VARCHAR(20), exptime DOUBLE PRECISION);
INSERT INTO obs.frames VALUES (1, 'M31', 120.5), (2, 'NGC 1068', NULL), (3, 'M31', 30.0);
