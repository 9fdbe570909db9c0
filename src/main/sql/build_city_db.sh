#!/bin/sh
# Rebuilds src/main/res/raw/china_city_name (SQLite) from china_city_name.sql.
cd "$(dirname "$0")" && rm -f ../res/raw/china_city_name && python3 -c "import sqlite3; c = sqlite3.connect('../res/raw/china_city_name'); c.executescript(open('china_city_name.sql', encoding='utf-8').read()); c.commit(); c.close()"
