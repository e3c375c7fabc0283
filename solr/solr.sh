#!/usr/bin/env bash
# The Solr 4.10.4 server of the tests and the example, on localhost:8983 with core collection1.
#   solr.sh start   fetch it with Maven, start it in the background, wait until the core answers
#   solr.sh stop    stop it by its process id
#   solr.sh test    start it, run the tests, stop it whatever their outcome
set -e
cd "$(dirname "$0")/.."
PID=solr/solr.pid
CORE=http://localhost:8983/solr/collection1
case "$1" in
start)
  mvn -B -q -f solr/pom.xml package
  java -Dsolr.solr.home="$PWD/solr" -cp "solr/server/*" org.eclipse.jetty.runner.Runner \
    --port 8983 --path /solr solr/server/solr-4.10.4.war > solr/solr.log 2>&1 &
  echo $! > $PID
  for i in $(seq 120); do
    curl -sf "$CORE/select?q=*:*" > /dev/null && exit 0
    sleep 1
  done
  echo "Solr did not answer; see solr/solr.log" >&2
  exit 1;;
stop)
  if [ -f $PID ]; then
    kill "$(cat $PID)" || true
    for i in $(seq 30); do kill -0 "$(cat $PID)" 2>/dev/null || break; sleep 1; done
    rm -f $PID
  fi;;
test)
  trap 'bash solr/solr.sh stop' EXIT
  bash solr/solr.sh start
  mvn -B test;;
*)
  echo "usage: solr.sh start|stop|test" >&2; exit 2;;
esac
