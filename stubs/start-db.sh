#!/usr/bin/env bash
# Stand-in for the Oracle Database: starts Debian's MariaDB server in Oracle mode
# (sql_mode=ORACLE) on 127.0.0.1 and creates database sourcecat from src/main/resources/schema.sql.
# Settings: SOURCECAT_DB_PORT (3307) and SOURCECAT_DB_DIR (/var/tmp/sourcecat-db). Run again while
# the server is up, it changes nothing.
set -eu
export PATH="$PATH:/usr/sbin:/usr/bin"
port="${SOURCECAT_DB_PORT:-3307}"
dir="${SOURCECAT_DB_DIR:-/var/tmp/sourcecat-db}"
schema="$(cd "$(dirname "$0")/.." && pwd)/src/main/resources/schema.sql"
client=(mariadb --protocol=tcp --host=127.0.0.1 --port="$port" --user=root)

if ! command -v mariadbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if [ ! -d "$dir/mysql" ]; then
	mkdir -p "$dir"
	mariadb-install-db --user=root --datadir="$dir" --auth-root-authentication-method=normal >"$dir/install.log"
fi
if ! mariadb-admin --protocol=tcp --host=127.0.0.1 --port="$port" --user=root ping >/dev/null 2>&1; then
	nohup mariadbd --user=root --datadir="$dir" --sql-mode=ORACLE --bind-address=127.0.0.1 \
		--port="$port" --socket="$dir/mariadb.sock" --pid-file="$dir/mariadb.pid" \
		>"$dir/server.log" 2>&1 &
	for _ in $(seq 60); do
		mariadb-admin --protocol=tcp --host=127.0.0.1 --port="$port" --user=root ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
if [ -z "$("${client[@]}" -N -e "SHOW DATABASES LIKE 'sourcecat'")" ]; then
	"${client[@]}" -e "CREATE DATABASE sourcecat"
	"${client[@]}" sourcecat <"$schema"
fi
