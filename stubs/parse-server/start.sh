#!/usr/bin/env bash
# Starts the Parse Server stand-in on loopback: a fresh PostgreSQL cluster, parse-server, seed data.
# Installs what a fresh Debian machine lacks (postgresql, the npm packages). Prints the server URL.
# Environment: PARSE_PORT (default 1337), PARSE_PG_PORT (default PARSE_PORT + 4000),
# PARSE_DATA (default /tmp/emojitap-parse-PARSE_PORT). When a server already answers on the port,
# it is left as it is.
set -euo pipefail
cd "$(dirname "$0")"
DIR="$(pwd)"
export PARSE_PORT="${PARSE_PORT:-1337}"
export PARSE_PG_PORT="${PARSE_PG_PORT:-$((PARSE_PORT + 4000))}"
DATA="${PARSE_DATA:-/tmp/emojitap-parse-$PARSE_PORT}"
URL="http://127.0.0.1:$PARSE_PORT/parse/"

healthy() {
  node -e "fetch('${URL}health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}

if healthy; then
  echo "$URL"
  exit 0
fi

if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PGBIN="$(dirname "$(ls -d /usr/lib/postgresql/*/bin/initdb | sort -V | tail -1)")"
[ -d node_modules/parse-server ] || npm install --no-audit --no-fund --loglevel=error

# PostgreSQL refuses to run as root: as root it runs as user postgres.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

bash stop.sh >/dev/null 2>&1 || true
rm -rf "$DATA"
mkdir -p "$DATA/pg" "$DATA/files"
[ "$(id -u)" = 0 ] && chown postgres: "$DATA/pg"
as_pg "$PGBIN/initdb" -A trust -U postgres -D "$DATA/pg" >"$DATA/initdb.log"
as_pg "$PGBIN/pg_ctl" -D "$DATA/pg" -l "$DATA/pg/server.log" -w \
  -o "-p $PARSE_PG_PORT -k $DATA/pg -c listen_addresses=127.0.0.1" start >/dev/null

(cd "$DATA" && exec setsid node "$DIR/server.js" </dev/null >"$DATA/parse.log" 2>&1) &
echo $! >"$DATA/parse.pid"
for _ in $(seq 1 120); do
  healthy && break
  kill -0 "$(cat "$DATA/parse.pid")" 2>/dev/null || { cat "$DATA/parse.log" >&2; exit 1; }
  sleep 0.5
done
healthy || { echo "parse-server did not start; see $DATA/parse.log" >&2; exit 1; }
node seed.js
echo "$URL"
