CREATE TABLE folders (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT UNIQUE,
  fid TEXT,
  display_name TEXT,
  type INTEGER,
  message_count INTEGER,
  unread_count INTEGER
);
CREATE TABLE messages (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  uid TEXT UNIQUE,
  folder TEXT,
  subject TEXT,
  sender TEXT,
  to_list TEXT,
  cc_list TEXT,
  date INTEGER,
  size INTEGER,
  read INTEGER,
  star INTEGER,
  task INTEGER,
  content TEXT,
  attachment_count INTEGER DEFAULT 0,
  labels TEXT,
  reminder INTEGER DEFAULT 0,
  subscription INTEGER DEFAULT 0,
  attachments TEXT
);
CREATE INDEX messages_folder_date ON messages (folder, date);
