CREATE TABLE folders (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT UNIQUE,
  display_name TEXT,
  type INTEGER,
  message_count INTEGER,
  unread_count INTEGER
);
