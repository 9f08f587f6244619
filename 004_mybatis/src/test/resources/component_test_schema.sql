CREATE TABLE IF NOT EXISTS component_test_user (
    id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL
);
