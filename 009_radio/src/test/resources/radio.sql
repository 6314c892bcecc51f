CREATE SCHEMA "all";
CREATE TABLE "all".radio (file_name VARCHAR(40), file_url VARCHAR(80), type VARCHAR(10), policy VARCHAR(10),
    program VARCHAR(20), date_obs DATE, min_freq DOUBLE PRECISION, max_freq DOUBLE PRECISION);
INSERT INTO "all".radio VALUES
    ('vlbi1.tar', 'http://radio/vlbi1.tar', 'VLBI', 'PUBLIC', 'EV001', '2019-03-01', 1600, 1700),
    ('sd1.fits', 'http://radio/sd1.fits', 'SD', 'PUBLIC', 'SD001', '2019-06-01', 1400, 5000),
    ('sd2.fits', 'http://radio/sd2.fits', 'SD', 'PRIVATE', 'SD002', '2018-06-01', 22000, 23000);
CREATE SCHEMA radio;
CREATE TABLE radio.file_info (file_info_id INTEGER, file_name VARCHAR(40), file_url VARCHAR(80), policy VARCHAR(10));
INSERT INTO radio.file_info VALUES
    (1, 'vlbi1.tar', 'http://radio/vlbi1.tar', 'PUBLIC'),
    (2, 'vlbi2.tar', 'http://radio/vlbi2.tar', 'PUBLIC'),
    (3, 'sd1.fits', 'http://radio/sd1.fits', 'PUBLIC');
CREATE TABLE radio.data_file (data_file_id INTEGER, file_info_id INTEGER, projid VARCHAR(20), dateobs DATE,
    object VARCHAR(20), telescop VARCHAR(10), antennas VARCHAR(40), schedulename VARCHAR(20));
INSERT INTO radio.data_file VALUES
    (10, 1, 'EV001', '2019-03-01', '3C84', 'VLBIT', 'Mc,Nt,Ef', NULL),
    (20, 2, 'EV002', '2019-04-01', 'M87', 'VLBIT', 'Mc,Ef', NULL),
    (30, 3, 'SD001', '2019-06-01', 'W3OH', 'SRT', NULL, 'sched1');
CREATE TABLE radio.arraydata (data_file_id INTEGER, min_freq DOUBLE PRECISION, max_freq DOUBLE PRECISION,
    bandwid DOUBLE PRECISION, freq_bin DOUBLE PRECISION, freqres DOUBLE PRECISION, restfreq DOUBLE PRECISION, polatype VARCHAR(4));
INSERT INTO radio.arraydata VALUES
    (30, 1400, 1420, 20, 1024, 19.5, 1420.4, 'LL'),
    (30, 1400, 1420, 20, 1024, 19.5, 1420.4, 'RR'),
    (30, 4800, 5000, 200, 1024, 195, NULL, 'LL'),
    (10, 1600, 1700, 100, NULL, NULL, NULL, NULL),
    (10, 22000, 22100, 100, NULL, NULL, NULL, NULL),
    (20, 5000, 5100, 100, NULL, NULL, NULL, NULL);
CREATE TABLE radio.schedule (file_name VARCHAR(40), file_url VARCHAR(80));
INSERT INTO radio.schedule VALUES ('sched1.tar', 'http://radio/sched1.tar');
CREATE SCHEMA pulsar;
CREATE TABLE pulsar.pulsar (file_name VARCHAR(40), url VARCHAR(80), policy VARCHAR(10), projid VARCHAR(20),
    obsfreq DOUBLE PRECISION, obsbw DOUBLE PRECISION, backend VARCHAR(20), telescope VARCHAR(10));
INSERT INTO pulsar.pulsar VALUES
    ('psr_l.ar', 'http://radio/psr_l.ar', 'PUBLIC', 'PSR1', 1400, 200, 'ROACH2', 'SRT'),
    ('psr_p.ar', 'http://radio/psr_p.ar', 'PUBLIC', 'PSR1', 330, 80, 'DFB', 'SRT'),
    ('psr_c.ar', 'http://radio/psr_c.ar', 'PUBLIC', 'PSR2', 6500, 500, 'ROACH2', 'SRT');
