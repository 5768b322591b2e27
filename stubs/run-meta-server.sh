#!/usr/bin/env bash
# Runs the meta server (com.gartalix.service.MetaServer, WebSocket on port 3000) on this machine's
# loopback: starts ZooKeeper (ZooKeeperServerMain, temporary data dir), the Mongo and map-server
# stand-ins, and PostgreSQL when it isn't running, then MetaServer pointing at them; stops what it
# started when the server ends. An empty ZooKeeper makes the server wait 60 s before it writes the
# version (Client.checkConsistency). Ports: ZK_PORT (2181), MONGO_PORT (27017), MAPSERVER_PORT (8091).
set -euo pipefail
cd "$(dirname "$0")/.."
ZK_PORT=${ZK_PORT:-2181} MONGO_PORT=${MONGO_PORT:-27017} MAPSERVER_PORT=${MAPSERVER_PORT:-8091}
tmp=$(mktemp -d) pids=() pg_started=
cleanup() {
  for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done
  wait 2>/dev/null || true
  if [ -n "$pg_started" ]; then pg_ctlcluster 15 main stop || true; fi
  rm -rf "$tmp"
}
trap cleanup EXIT
trap 'exit 130' INT TERM
wait_port() {
  for _ in $(seq 1 60); do (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return; sleep 1; done
  echo "nothing answers on 127.0.0.1:$1" >&2; exit 1
}

mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile="$tmp/cp"
CP="target/classes:target/test-classes:$(cat "$tmp/cp")"
OPENS=$(sed -n 's:.*<ignite.jvm.opens>\(.*\)</ignite.jvm.opens>.*:\1:p' pom.xml)

printf 'dataDir=%s/zk\nclientPort=%s\nclientPortAddress=127.0.0.1\ntickTime=2000\nadmin.enableServer=false\n' \
  "$tmp" "$ZK_PORT" > "$tmp/zoo.cfg"
java -cp "$CP" org.apache.zookeeper.server.ZooKeeperServerMain "$tmp/zoo.cfg" > "$tmp/zk.log" 2>&1 & pids+=($!)
java -cp "$CP" com.gartalix.stubs.MongoStandIn "$MONGO_PORT" & pids+=($!)
java -cp "$CP" com.gartalix.stubs.MapServerStandIn "$MAPSERVER_PORT" & pids+=($!)
if ! pg_isready -q -h 127.0.0.1 -p 5432; then bash stubs/pg-up.sh; pg_started=1; fi
for port in "$ZK_PORT" "$MONGO_PORT" "$MAPSERVER_PORT"; do wait_port "$port"; done

# shellcheck disable=SC2086
java $OPENS -DmogoBuziDB="mongodb://127.0.0.1:$MONGO_PORT/vtile" -DzkUrl="127.0.0.1:$ZK_PORT" \
  -DmapserverUrl="http://127.0.0.1:$MAPSERVER_PORT/mapserver" -cp "$CP" com.gartalix.service.MetaServer "$@" & pids+=($!)
wait $!
