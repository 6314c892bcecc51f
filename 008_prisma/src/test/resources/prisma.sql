CREATE SCHEMA prisma;
CREATE TABLE prisma.web_1 (file_info_id INTEGER, event_name VARCHAR(20), station VARCHAR(10), obs_mode VARCHAR(10),
    date_obs TIMESTAMP, sitelong DOUBLE PRECISION, sitelat DOUBLE PRECISION, siteelev DOUBLE PRECISION);
INSERT INTO prisma.web_1 VALUES
    (1, 'EV1', 'ST1', 'EVENT', '2022-05-01 21:00:00', 12.0, 45.0, 100),
    (2, 'EV1', 'ST2', 'EVENT', '2022-05-01 21:00:01', 11.0, 44.0, 200),
    (3, 'EV2', 'ST2', 'EVENT', '2022-05-03 22:00:00', 11.0, 44.0, 200);
CREATE TABLE prisma.web_2 (file_name VARCHAR(40), file_version INTEGER, file_info_id INTEGER, PREVIEW_FILE_NAME VARCHAR(40),
    URL VARCHAR(80), URL_PRE VARCHAR(80));
INSERT INTO prisma.web_2 VALUES
    ('ev1_st1.fits', 1, 1, 'ev1_st1.png', 'http://prisma/v1/ev1_st1.fits', 'http://prisma/v1/ev1_st1.png'),
    ('ev1_st1.fits', 2, 1, 'ev1_st1.png', 'http://prisma/ev1_st1.fits', 'http://prisma/ev1_st1.png'),
    ('ev1_st2.fits', 1, 2, 'ev1_st2.png', 'http://prisma/ev1_st2.fits', 'http://prisma/ev1_st2.png'),
    ('ev2_st2.fits', 1, 3, 'ev2_st2.png', 'http://prisma/ev2_st2.fits', 'http://prisma/ev2_st2.png');
CREATE SCHEMA prisma_calib;
CREATE TABLE prisma_calib.PRS (file_name VARCHAR(40), PREVIEW_FILE_NAME VARCHAR(40), URL VARCHAR(80), URL_PRE VARCHAR(80),
    TELESCOP VARCHAR(10), OBS_MODE VARCHAR(10), DATE_OBS TIMESTAMP, SITELONG DOUBLE PRECISION, SITELAT DOUBLE PRECISION,
    SITEELEV DOUBLE PRECISION);
INSERT INTO prisma_calib.PRS VALUES
    ('cal1.fits', 'cal1.png', 'http://prisma/cal1.fits', 'http://prisma/cal1.png', 'ST1', 'CALIB', '2022-05-02 12:00:00', 12.0, 45.0, 100),
    ('cal2.fits', 'cal2.png', 'http://prisma/cal2.fits', 'http://prisma/cal2.png', 'ST2', 'CALIB', '2022-05-02 12:00:00', 11.0, 44.0, 200);
