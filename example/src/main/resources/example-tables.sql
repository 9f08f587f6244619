CREATE TABLE IF NOT EXISTS example_user (
    id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL
);
INSERT IGNORE INTO example_user (id, name) VALUES (1, 'first user');
