CREATE SCHEMA exo;
CREATE TABLE exo.EXO (file_name VARCHAR(40), URL VARCHAR(80), URL_PRE VARCHAR(80), RH VARCHAR(10),
    SMA DOUBLE PRECISION, ECC DOUBLE PRECISION);
INSERT INTO exo.EXO VALUES
    ('earth_like.dat', 'http://exo/earth_like.dat', 'http://exo/earth_like.png', '0.6', 1.0, 0.01),
    ('eccentric.dat', 'http://exo/eccentric.dat', 'http://exo/eccentric.png', '0.6', 1.2, 0.4),
    ('dry_close.dat', 'http://exo/dry_close.dat', 'http://exo/dry_close.png', '0.1', 0.3, 0.02);
