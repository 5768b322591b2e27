#!/usr/bin/env bash
# Installs (when missing) and starts PostgreSQL 15 with PostGIS on 127.0.0.1:5432, with the role
# and database the tests and the run script use (vtile / vtile, database vtile_test).
set -euo pipefail
if [ ! -x /usr/lib/postgresql/15/bin/postgres ] || [ ! -d /usr/share/postgresql/15/extension ] \
   || ! ls /usr/share/postgresql/15/extension/postgis.control >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq postgresql-15 postgresql-15-postgis-3 >/dev/null
fi
if ! pg_lsclusters -h | grep -q '^15 *main'; then
  pg_createcluster 15 main >/dev/null
fi
pg_ctlcluster 15 main start 2>/dev/null || true
for i in $(seq 1 30); do
  su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && break
  sleep 1
done
su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='vtile'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"create role vtile login superuser password 'vtile'\""
su postgres -c "psql -qtAc \"select 1 from pg_database where datname='vtile_test'\"" | grep -q 1 \
  || su postgres -c "createdb -O vtile vtile_test"
su postgres -c "psql -q -d vtile_test -c 'create extension if not exists postgis'"
