-- Schema of the local database the app ships as the asset caorle.sqlite; the build makes the file
-- from this script. The sync fills the master tables; feedback rows written on the device carry
-- is_local = 1 until the next sync uploads them.

CREATE TABLE categories (
	id_category INTEGER PRIMARY KEY,
	category_name TEXT,
	category_color TEXT,
	category_description TEXT,
	category_image_path TEXT,
	lft INTEGER,
	rgt INTEGER,
	id_parent INTEGER,
	deleted INTEGER DEFAULT 0,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE category_services (
	id_category_service INTEGER PRIMARY KEY,
	id_category INTEGER,
	id_service INTEGER,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE places (
	id_place INTEGER PRIMARY KEY,
	place_name TEXT,
	place_description TEXT,
	address TEXT,
	latitude REAL,
	longitude REAL,
	fb_page_id TEXT,
	phone_number TEXT,
	web_site TEXT,
	price_range TEXT,
	email TEXT,
	time TEXT,
	in_city INTEGER,
	filter TEXT,
	rank INTEGER,
	admin_rate REAL,
	deleted INTEGER DEFAULT 0,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE place_category (
	id_place_category INTEGER PRIMARY KEY,
	id_place INTEGER,
	id_category INTEGER,
	is_default_category INTEGER,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE place_services (
	id_place_service INTEGER PRIMARY KEY,
	id_place INTEGER,
	id_service INTEGER,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE place_media (
	id_place_media INTEGER PRIMARY KEY,
	id_place INTEGER,
	file_name TEXT,
	default_media INTEGER,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE routes (
	id_route INTEGER PRIMARY KEY,
	route_name TEXT,
	description TEXT,
	kml_file_name TEXT,
	route_image TEXT,
	route_type TEXT,
	rank INTEGER,
	time TEXT,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE route_places (
	id_route_place INTEGER PRIMARY KEY,
	id_route INTEGER,
	id_place INTEGER,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE services (
	id_service INTEGER PRIMARY KEY,
	service_name TEXT,
	file_name TEXT,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE user_feedbacks_for_entities (
	id_user_feedbacks_for_entity INTEGER PRIMARY KEY,
	id_user INTEGER,
	user_name TEXT,
	id_entity INTEGER,
	entity_type TEXT,
	review REAL,
	comment TEXT,
	is_liked INTEGER,
	is_favorite INTEGER,
	is_local INTEGER DEFAULT 0,
	created_at TEXT,
	updated_at TEXT
);

CREATE TABLE application_params (
	attribute_name TEXT PRIMARY KEY,
	attribute_value TEXT,
	created_at TEXT,
	updated_at TEXT
);

INSERT INTO application_params (attribute_name, attribute_value, created_at, updated_at)
VALUES ('last_updated_at', '1970-01-01 00:00:00', '1970-01-01 00:00:00', '1970-01-01 00:00:00');
