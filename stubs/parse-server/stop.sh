#!/usr/bin/env bash
# Stops the Parse Server stand-in started by start.sh (same PARSE_PORT / PARSE_DATA): parse-server,
# then its PostgreSQL.
cd "$(dirname "$0")"
PARSE_PORT="${PARSE_PORT:-1337}"
DATA="${PARSE_DATA:-/tmp/emojitap-parse-$PARSE_PORT}"
if [ -f "$DATA/parse.pid" ]; then
  kill "$(cat "$DATA/parse.pid")" 2>/dev/null
  rm -f "$DATA/parse.pid"
fi
if [ -f "$DATA/pg/postmaster.pid" ]; then
  PGBIN="$(dirname "$(ls -d /usr/lib/postgresql/*/bin/pg_ctl | sort -V | tail -1)")"
  if [ "$(id -u)" = 0 ]; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$DATA/pg" -m fast -w stop
  else
    "$PGBIN/pg_ctl" -D "$DATA/pg" -m fast -w stop
  fi
fi
exit 0
