-- The live system of two systems (README, Staging) begins with the editing system's domains and content, as the
-- initial staging gives it on Oracle: run once on the editing system's database (H2's RunScript) before the live
-- system's first start. It copies the editing system's tables with their rows, its sequences, views and synonyms
-- (schema DRAL_STG) into the live system's schema PUBLIC, through a script written beside the database file (H2's
-- SCRIPT writes no synonyms: they are added to it).
SCRIPT TO DATABASE_PATH() || '-live.sql' SCHEMA DRAL_STG;
CALL FILE_WRITE(STRINGTOUTF8(CONCAT(REPLACE(FILE_READ(DATABASE_PATH() || '-live.sql', 'UTF-8'), '"DRAL_STG".', '"PUBLIC".'),
  (SELECT LISTAGG('CREATE SYNONYM "PUBLIC"."' || SYNONYM_NAME || '" FOR "PUBLIC"."' || SYNONYM_FOR || '";', CHAR(10))
  FROM INFORMATION_SCHEMA.SYNONYMS WHERE SYNONYM_SCHEMA = 'DRAL_STG'))), DATABASE_PATH() || '-live.sql');
RUNSCRIPT FROM DATABASE_PATH() || '-live.sql';
