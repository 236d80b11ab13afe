-- The catalog tables that SchemaQueryProvider's SQL reads, with only the columns it reads.
CREATE TABLE IF NOT EXISTS asys_tables (
  Id VARCHAR(255) PRIMARY KEY,
  TableName VARCHAR(255),
  CatalogName VARCHAR(255),
  SchemaName VARCHAR(255),
  TableType VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS asys_tablecolumns (
  Id VARCHAR(255) PRIMARY KEY,
  ParentId VARCHAR(255),
  ColumnName VARCHAR(255),
  Ordinal INT,
  IsNullable BOOLEAN,
  DataType VARCHAR(64),
  IsDbGenerated BOOLEAN,
  IsOwnedByDB BOOLEAN,
  Scale INT
);

CREATE TABLE IF NOT EXISTS asys_procedures (
  Id VARCHAR(255) PRIMARY KEY,
  ProcedureName VARCHAR(255),
  CatalogName VARCHAR(255),
  SchemaName VARCHAR(255),
  ProcedureType VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS asys_procedureparameters (
  Id VARCHAR(255) PRIMARY KEY,
  ParentId VARCHAR(255),
  ParameterName VARCHAR(255),
  Ordinal INT,
  Direction VARCHAR(16),
  DataType VARCHAR(64),
  Scale INT
);

CREATE TABLE IF NOT EXISTS asys_constraints (
  Id VARCHAR(255) PRIMARY KEY,
  TableName VARCHAR(255),
  ConstraintName VARCHAR(255),
  ConstraintType VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS asys_constraintcolumns (
  Id VARCHAR(255),
  ConstraintId VARCHAR(255),
  ColumnId VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS asys_foreignkeys (
  Id VARCHAR(255) PRIMARY KEY,
  Ordinal INT,
  ConstraintId VARCHAR(255),
  FromColumnId VARCHAR(255),
  ToColumnId VARCHAR(255)
);
