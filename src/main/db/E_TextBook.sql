-- Schema and seed rows of the asset E_TextBook.db. The app copies it to E_TextBook.db (shared) and
-- to <userId>.db (each user). The version equals DBOpenHelper.DB_VERSION, so no upgrade step runs on
-- a fresh copy. Column names are declared in the case that the code reads them.
PRAGMA user_version = 8;

CREATE TABLE bookInfo (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	bookId TEXT,
	bookName TEXT,
	catalogId INTEGER,
	bookCoverPath TEXT,
	bookTextPath TEXT,
	bookType INTEGER,
	bookState INTEGER,
	recentNo INTEGER,
	exist INTEGER,
	downloadurl TEXT,
	downloadSize INTEGER,
	filesize INTEGER,
	orderNo INTEGER,
	courseCode TEXT,
	coverUrl TEXT,
	fileDigest TEXT,
	coverDigest TEXT);

CREATE TABLE NoteInfo (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	bookId TEXT,
	pdfId INTEGER,
	noteType INTEGER,
	content TEXT,
	updateTime TEXT,
	noteCatalog TEXT,
	pageIndex INTEGER,
	contentStartPos TEXT,
	coord TEXT,
	lineColor INTEGER,
	lineType INTEGER,
	noteLabels TEXT,
	notePath TEXT,
	noteOrigin INTEGER,
	pageWidth INTEGER,
	pageHeight INTEGER,
	userName TEXT,
	pageAngle INTEGER,
	lineWidth INTEGER,
	notePostil TEXT,
	noteFolderId INT);

CREATE TABLE CloudNoteInfo (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	noteId TEXT,
	bookId TEXT,
	noteType INTEGER,
	content TEXT,
	updateTime TEXT,
	noteCatalog TEXT,
	pageIndex INTEGER,
	contentStartPos TEXT,
	coord TEXT,
	lineColor INTEGER,
	lineType INTEGER,
	noteLabels TEXT,
	notePath TEXT,
	noteOrigin INTEGER,
	pageWidth INTEGER,
	pageHeight INTEGER,
	userName TEXT,
	pageAngle INTEGER,
	lineWidth INTEGER,
	notePostil TEXT,
	[import] INTEGER DEFAULT 0,
	SourceType INT);

CREATE TABLE CloudNotePackage (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	BookId TEXT,
	NoteId TEXT,
	Caption TEXT,
	FileName TEXT,
	UserName TEXT,
	createtime TEXT,
	DownloadUrl TEXT,
	state INTEGER DEFAULT 0,
	ShareType INT,
	noteInfoNum INT DEFAULT 0);

CREATE TABLE NoteFolder (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	folderName TEXT NOT NULL,
	createTime TEXT NOT NULL,
	bookId TEXT NOT NULL,
	updateTime TEXT NOT NULL,
	noteNum INT NOT NULL DEFAULT 0);

-- 年级 (parentId 0) in grade order, each with its two terms in term order.
CREATE TABLE CatalogInfo (
	id INTEGER PRIMARY KEY,
	catalogName TEXT,
	parentId INTEGER);

-- One slot per character of NoteInfo.noteLabels; addLabel takes the first free one.
CREATE TABLE LabelInfo (
	id INTEGER PRIMARY KEY,
	labelName TEXT,
	isUse INTEGER DEFAULT 0);

CREATE TABLE textbook_user (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	loginName TEXT UNIQUE,
	realName TEXT,
	userCode TEXT,
	password TEXT,
	school TEXT,
	identityCardNumber TEXT,
	orgUserNumber TEXT,
	birthday TEXT,
	studySection TEXT,
	remark TEXT,
	userType INTEGER,
	status INTEGER,
	qq TEXT,
	email TEXT,
	telphone TEXT,
	createTime TEXT,
	updateTime TEXT,
	grade TEXT,
	userSN TEXT,
	userId TEXT UNIQUE,
	devSN TEXT,
	schoolCode TEXT,
	classId TEXT);

CREATE TABLE textbook_exercise (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	creatorName TEXT,
	referenceTime REAL,
	score TEXT,
	studySection TEXT,
	grade INTEGER,
	term INTEGER,
	knowledgeCode TEXT,
	courseCode TEXT,
	exerciseCode TEXT UNIQUE,
	chapter TEXT,
	section TEXT,
	classIndex TEXT,
	title TEXT,
	orderIndex INTEGER,
	difficulty TEXT,
	type INTEGER,
	rightAnswer TEXT,
	status INTEGER,
	remark TEXT,
	createTime TEXT,
	updateTime TEXT,
	answerTips TEXT,
	studyTips TEXT);

CREATE TABLE textbook_knowledge (
	knowledgeCode TEXT PRIMARY KEY,
	remark TEXT);

-- isupload 1 = waiting for upload, 0 = uploaded.
CREATE TABLE textbook_user_exercise (
	sequenceNo TEXT,
	schoolCode TEXT,
	userCode TEXT,
	userName TEXT,
	exerciseCode TEXT,
	userAnswer TEXT,
	rightAnswer TEXT,
	isAnswerRight INTEGER,
	startTime TEXT,
	endTime TEXT,
	usedTime INTEGER,
	createTime TEXT,
	updateTime TEXT,
	isupload INTEGER);

CREATE TABLE textbook_exercise_attachment (
	exerciseId INTEGER,
	exerciseCode TEXT,
	itemId INTEGER,
	itemLetter TEXT,
	filePath TEXT,
	orderIndex INTEGER,
	fileType INTEGER,
	fileProperties INTEGER,
	downloadStatus INTEGER,
	UNIQUE (exerciseCode, filePath));

CREATE TABLE LogInfo (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	username TEXT,
	bookname TEXT,
	type TEXT NOT NULL,
	time TEXT NOT NULL,
	content TEXT NOT NULL,
	message TEXT,
	pageIndex INTEGER,
	coord TEXT,
	addition_type TEXT,
	addition TEXT,
	upload INTEGER NOT NULL DEFAULT 0,
	status TEXT);

-- One row per course, grade and term; each sync replaces it.
CREATE TABLE exercise_state (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	courseCode TEXT,
	grade INT,
	term INT NOT NULL,
	state INT NOT NULL DEFAULT (-1),
	lastupdatTime TEXT NOT NULL);
CREATE UNIQUE INDEX Idx_ExerciseState ON exercise_state (courseCode, grade, term);

CREATE TABLE exercise_page (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	bookId TEXT NOT NULL,
	exerciseCode TEXT NOT NULL,
	start_page INT NOT NULL DEFAULT 0,
	end_page INT NOT NULL DEFAULT 0,
	updatetime TEXT);
CREATE UNIQUE INDEX exercise_page_index ON exercise_page (bookId, exerciseCode);

CREATE TABLE textbook_catalogInfo (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	bookId TEXT NOT NULL,
	catalogName TEXT NOT NULL,
	start_page INT,
	end_page INT,
	parentId INTEGER NOT NULL,
	orderNo INT);

INSERT INTO CatalogInfo (id, catalogName, parentId) VALUES
	(1, '一年级', 0), (2, '二年级', 0), (3, '三年级', 0), (4, '四年级', 0), (5, '五年级', 0),
	(6, '六年级', 0), (7, '七年级', 0), (8, '八年级', 0), (9, '九年级', 0),
	(10, '第一学期', 1), (11, '第二学期', 1), (12, '第一学期', 2), (13, '第二学期', 2),
	(14, '第一学期', 3), (15, '第二学期', 3), (16, '第一学期', 4), (17, '第二学期', 4),
	(18, '第一学期', 5), (19, '第二学期', 5), (20, '第一学期', 6), (21, '第二学期', 6),
	(22, '第一学期', 7), (23, '第二学期', 7), (24, '第一学期', 8), (25, '第二学期', 8),
	(26, '第一学期', 9), (27, '第二学期', 9);

INSERT INTO LabelInfo (id, labelName, isUse) VALUES
	(1, '', 0), (2, '', 0), (3, '', 0), (4, '', 0), (5, '', 0), (6, '', 0), (7, '', 0), (8, '', 0),
	(9, '', 0), (10, '', 0), (11, '', 0), (12, '', 0), (13, '', 0), (14, '', 0), (15, '', 0);
