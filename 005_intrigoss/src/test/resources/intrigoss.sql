CREATE SCHEMA intrigoss;
CREATE TABLE intrigoss.intrigoss (file_name VARCHAR(40), URL VARCHAR(80), TEFF DOUBLE PRECISION, LOG_G DOUBLE PRECISION);
INSERT INTO intrigoss.intrigoss VALUES
    ('t5000g45.fits', 'http://intrigoss/t5000g45.fits', 5000, 4.5),
    ('t5000g45.fits', 'http://intrigoss/t5000g45.fits', 5000, 4.5),
    ('t6000g40.fits', 'http://intrigoss/t6000g40.fits', 6000, 4.0),
    ('t4000g20.fits', 'http://intrigoss/t4000g20.fits', 4000, 2.0);
