CREATE SCHEMA lbt;
-- functions of the archive's database
CREATE ALIAS get_full_program AS $$
String getFullProgram(String parentGroup, String program) {
    return parentGroup == null ? program : parentGroup + "." + program;
}
$$;
CREATE ALIAS get_roi AS $$
String getRoi(String ccdroi) {
    switch (ccdroi) {
        case "[1:8288,1:3088]": return "8K x 3K";
        case "[2097:6192,1:3088]": return "4K x 3K";
        case "[2601:5688,1:3088]": return "3K x 3K";
        case "[3633:4656,1033:2056]": return "1K x 1K";
        default: return ccdroi;
    }
}
$$;
CREATE TABLE lbt.lbt (file_name VARCHAR(40), file_url VARCHAR(80), parent_group VARCHAR(20), program VARCHAR(20),
    policy VARCHAR(10), date_obs TIMESTAMP, exptime DOUBLE PRECISION, flt_id VARCHAR(10), instrument VARCHAR(10),
    object VARCHAR(20), objname VARCHAR(20), imagetyp VARCHAR(10), piname VARCHAR(20), partner VARCHAR(40));
INSERT INTO lbt.lbt VALUES
    ('irt001.fits', 'http://lbt/irt001.fits', 'LBTB', 'P1', 'PUBLIC', '2019-01-01 03:00:00', 300, 'K', 'IRTC', 'M31', NULL, 'OBJECT', 'Rossi', 'LBTB'),
    ('luci002.fits', 'http://lbt/luci002.fits', 'INAF', 'P2', 'PRIVATE', '2019-01-02 03:00:00', 60, 'J', 'LUCI1', 'NGC 253', NULL, 'OBJECT', 'Bianchi', 'INAF'),
    ('luci003.fits', 'http://lbt/luci003.fits', 'INAF', 'P3', 'PUBLIC', '2019-01-03 03:00:00', 120, 'H', 'LUCI2', 'Target', 'M31', 'OBJECT', 'Verdi', 'INAF'),
    ('mods004.fits', 'http://lbt/mods004.fits', 'OSURC', 'P4', 'PUBLIC', '2019-01-04 03:00:00', 900, 'g', 'MODS1', 'M82', NULL, 'OBJECT', 'Smith', 'OSURC'),
    ('mods005.fits', 'http://lbt/mods005.fits', 'OSURC', 'P4', 'PUBLIC', '2019-01-05 03:00:00', 30, 'g', 'MODS1', 'M82', NULL, 'OBJECT', 'Smith', 'OSURC'),
    ('cal006.fits', 'http://lbt/cal006.fits', 'CAL', 'C1', 'PUBLIC', '2019-01-06 03:00:00', 10, 'K', 'IRTC', 'HD1', NULL, 'FLAT', 'Rossi', 'CALIBRATION'),
    ('cal007.fits', 'http://lbt/cal007.fits', 'CAL', 'C1', 'PUBLIC', '2019-01-07 03:00:00', 10, 'g', 'MODS1', 'HD2', NULL, 'BIAS', 'Smith', 'LBTB,INAF,OSURC,AZ,LBTO');
CREATE TABLE lbt.irtc (file_name VARCHAR(40), mode VARCHAR(10), instruml VARCHAR(10), instrumr VARCHAR(10));
INSERT INTO lbt.irtc VALUES ('irt001.fits', 'STARE', 'L1', 'R1');
CREATE TABLE lbt.luci (file_name VARCHAR(40), gratname VARCHAR(20), maskid VARCHAR(20), maskname VARCHAR(20));
INSERT INTO lbt.luci VALUES ('luci002.fits', '210 zJHK', '10', 'LS0.50_300um'), ('luci003.fits', 'G200 LoRes', '11', 'LS_1.00arcsec');
CREATE TABLE lbt.mods (file_name VARCHAR(40), imagetyp VARCHAR(10), ccdroi VARCHAR(30), ccdxbin INTEGER, ccdybin INTEGER);
INSERT INTO lbt.mods VALUES ('mods004.fits', 'OBJECT', '[1:8288,1:3088]', 2, 2), ('mods005.fits', 'FLAT', '[1:8288,1:3088]', 1, 1);
