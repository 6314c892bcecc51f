CREATE SCHEMA svas;
CREATE TABLE svas.SVAS (file_name VARCHAR(40), URL VARCHAR(80), PROJECT VARCHAR(20), POLICY VARCHAR(10),
    DATE_OBS DATE, EXPTIME DOUBLE PRECISION, FILTER VARCHAR(10), INSTRUMENT VARCHAR(20), IMAGETYP VARCHAR(10));
INSERT INTO svas.SVAS VALUES
    ('sv001.fits', 'http://svas/sv001.fits', 'SV1', 'PUBLIC', '2021-02-20', 60, 'V', 'CCD', 'object'),
    ('sv002.fits', 'http://svas/sv002.fits', 'SV1', 'PUBLIC', '2021-03-02', 120, 'V', 'CCD', 'object'),
    ('sv003.fits', 'http://svas/sv003.fits', 'SV2', 'PRIVATE', '2021-03-05', 30, 'R', 'CCD', 'object');
