#!/usr/bin/env bash
# 安装并启动 MariaDB，建库 zc（程序用）与 zc_test（测试用），用户 zc/zc
set -e
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
for db in zc zc_test; do
  mysql -e "CREATE DATABASE IF NOT EXISTS $db DEFAULT CHARACTER SET utf8mb4"
done
mysql -e "CREATE USER IF NOT EXISTS 'zc'@'localhost' IDENTIFIED BY 'zc'; CREATE USER IF NOT EXISTS 'zc'@'127.0.0.1' IDENTIFIED BY 'zc';
GRANT ALL ON zc.* TO 'zc'@'localhost', 'zc'@'127.0.0.1'; GRANT ALL ON zc_test.* TO 'zc'@'localhost', 'zc'@'127.0.0.1'"
