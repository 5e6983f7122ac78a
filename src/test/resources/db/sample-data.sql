-- Sample rows for the Oracle stand-in (after stubs/oracle-standin.sql). Titles 1 and 2: a package
-- with a title, a movie and files, and older revisions; title 3 is not migrated (state 0), title 4
-- is deleted (titlestatusid 5). Title 1: file 520897 is replaced by 520898 at revision 3, the
-- ContentAdvisory is deleted at revision 2, the custom field Genre is added at revision 2.
INSERT INTO pmm_title (id_, asset_id, titlestatusid) VALUES (1, 520894, 1), (2, 520900, 1),
 (3, 520910, 1), (4, 520911, 5);
INSERT INTO mdm_asset (id, class_id, type, latestrevision, state) VALUES
 (520894, 'G', 'PACKAGE', 3, 1), (520895, 'I', 'TITLE', 3, 1), (520896, 'G', 'MOVIE', 1, 1),
 (520897, 'F', 'FILE', 1, 1), (520898, 'F', 'FILE', 3, 1),
 (520900, 'G', 'PACKAGE', 2, 1), (520901, 'I', 'TITLE', 2, 1), (520902, 'G', 'MOVIE', 1, 1),
 (520903, 'F', 'FILE', 1, 1), (520910, 'G', 'PACKAGE', 1, 0), (520911, 'G', 'PACKAGE', 1, 0);
INSERT INTO mdm_rootassetrevision VALUES (520894, 1), (520894, 2), (520894, 3), (520900, 1),
 (520900, 2), (520910, 1), (520911, 1);
INSERT INTO mdm_relation VALUES (520894, 520895, 1, 0), (520894, 520896, 1, 0),
 (520896, 520897, 1, 3), (520896, 520898, 3, 0),
 (520900, 520901, 1, 0), (520900, 520902, 1, 0), (520902, 520903, 1, 0);
INSERT INTO mdm_field (id, asset_id, ttvxpath, indices, parsable, datatype, value, intvalue, datevalue) VALUES
 (1, 520894, '/tns:Fields/tns:AssetName', '#1#1', 1, NULL, 'Up', NULL, NULL),
 (2, 520894, '/tns:Fields/tns:Version/tns:Major', '#1#1#1', 1, NULL, NULL, 3, NULL),
 (3, 520895, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Up', NULL, NULL),
 (4, 520895, '/tns:Fields/tns:Rights/tns:LicensingWindowStart', '#1#1#1', 1, NULL, NULL, NULL, TIMESTAMP '2010-05-01 10:00:00'),
 (5, 520895, '/tns:Fields/tns:CustomFields/tns:CustomField[@name=Genre]/@value', '#1#1#1', 1, 'string', 'Animation', NULL, NULL),
 (6, 520896, '/tns:Fields/tns:Identifier/tns:Id', '#1#1#1', 1, NULL, 'UP-M1', NULL, NULL),
 (7, 520897, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 3750, NULL),
 (8, 520898, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 8000, NULL),
 (9, 520900, '/tns:Fields/tns:AssetName', '#1#1', 1, NULL, 'Cars', NULL, NULL),
 (10, 520901, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Cars', NULL, NULL),
 (11, 520902, '/tns:Fields/tns:Identifier/tns:Id', '#1#1#1', 1, NULL, 'CARS-M1', NULL, NULL),
 (12, 520903, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 3750, NULL);
INSERT INTO mdm_fieldrevision (id, asset_id, revisionnumber, addrevision, deleterevision, ttvxpath, indices, parsable, datatype, value, intvalue, datevalue) VALUES
 (1, 520894, 1, 1, 0, '/tns:Fields/tns:AssetName', '#1#1', 1, NULL, 'Up', NULL, NULL),
 (2, 520894, 1, 1, 0, '/tns:Fields/tns:Version/tns:Major', '#1#1#1', 1, NULL, NULL, 1, NULL),
 (3, 520894, 3, 1, 0, '/tns:Fields/tns:Version/tns:Major', '#1#1#1', 1, NULL, NULL, 3, NULL),
 (4, 520895, 1, 1, 0, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Up (draft)', NULL, NULL),
 (5, 520895, 3, 1, 0, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Up', NULL, NULL),
 (6, 520895, 1, 1, 0, '/tns:Fields/tns:Rights/tns:LicensingWindowStart', '#1#1#1', 1, NULL, NULL, NULL, TIMESTAMP '2010-05-01 10:00:00'),
 (7, 520895, 2, 2, 0, '/tns:Fields/tns:CustomFields/tns:CustomField[@name=Genre]/@value', '#1#1#1', 1, 'string', 'Animation', NULL, NULL),
 (8, 520895, 1, 1, 2, '/tns:Fields/tns:Rating/tns:ContentAdvisories/tns:ContentAdvisory', '#1#1#1#1', 1, NULL, 'V', NULL, NULL),
 (9, 520896, 1, 1, 0, '/tns:Fields/tns:Identifier/tns:Id', '#1#1#1', 1, NULL, 'UP-M1', NULL, NULL),
 (10, 520897, 1, 1, 0, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 3750, NULL),
 (11, 520898, 3, 3, 0, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 8000, NULL),
 (12, 520900, 1, 1, 0, '/tns:Fields/tns:AssetName', '#1#1', 1, NULL, 'Cars', NULL, NULL),
 (13, 520901, 1, 1, 0, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Cars (draft)', NULL, NULL),
 (14, 520901, 2, 1, 0, '/tns:Fields/tns:Title/tns:ShortTitle/tns:Value', '#1#1#1#1', 1, NULL, 'Cars', NULL, NULL),
 (15, 520902, 1, 1, 0, '/tns:Fields/tns:Identifier/tns:Id', '#1#1#1', 1, NULL, 'CARS-M1', NULL, NULL),
 (16, 520903, 1, 1, 0, '/tns:Fields/tns:Video/tns:BitRate/@value', '#1#1#1', 1, NULL, NULL, 3750, NULL);
INSERT INTO jbpm_processdefinition VALUES (1, 'Ingest', 1), (2, 'Ingest', 2), (3, 'Publish', 1);
INSERT INTO jbpm_action (class, name_, expression_, ispropagationallowed_, isasync_, processdefinition_)
 VALUES ('X', 'annotation-@Category("ContentProcessing")', '@Category("ContentProcessing")', 1, 0, 3);
