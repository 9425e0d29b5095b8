#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it when it is not running, and creates the database
# and user that the shipped config.yml names. Safe to run twice.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS onsign;
CREATE USER IF NOT EXISTS 'onsign'@'localhost' IDENTIFIED BY 'onsign';
CREATE USER IF NOT EXISTS 'onsign'@'127.0.0.1' IDENTIFIED BY 'onsign';
GRANT ALL ON onsign.* TO 'onsign'@'localhost', 'onsign'@'127.0.0.1';
SQL
