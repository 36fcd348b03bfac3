-- Source catalogue schema: the sequences, tables and columns that the DAOs use.
CREATE SEQUENCE source_id_seq;
CREATE SEQUENCE name_id_seq;
CREATE SEQUENCE source_band_seq;

CREATE TABLE sources (
	source_id NUMBER(10) PRIMARY KEY,
	ra_deg DOUBLE PRECISION,
	ra_deg_uncertainty DOUBLE PRECISION,
	dec_deg DOUBLE PRECISION,
	dec_deg_uncertainty DOUBLE PRECISION,
	update_date DATE,
	update_user VARCHAR2(100),
	update_comment VARCHAR2(1000)
);

CREATE TABLE sourcename (
	id NUMBER(10) PRIMARY KEY,
	source_id NUMBER(10) NOT NULL REFERENCES sources (source_id),
	name VARCHAR2(200) NOT NULL,
	is_alma_default CHAR(1) NOT NULL
);

CREATE TABLE ranges (
	range_id NUMBER(10) PRIMARY KEY,
	range_name VARCHAR2(100),
	frequency_min DOUBLE PRECISION
);

CREATE TABLE source_band (
	id NUMBER(10) PRIMARY KEY,
	source_id NUMBER(10) NOT NULL REFERENCES sources (source_id),
	band_id NUMBER(10) NOT NULL REFERENCES ranges (range_id),
	uvmin DOUBLE PRECISION,
	uvmax DOUBLE PRECISION,
	spectral_index DOUBLE PRECISION,
	update_date DATE,
	update_user VARCHAR2(100),
	update_comment VARCHAR2(1000)
);

CREATE TABLE types (
	type_id NUMBER(10) PRIMARY KEY,
	type_name VARCHAR2(100) NOT NULL
);

CREATE TABLE source_type (
	source_id NUMBER(10) NOT NULL REFERENCES sources (source_id),
	type_id NUMBER(10) NOT NULL REFERENCES types (type_id),
	PRIMARY KEY (source_id, type_id)
);
