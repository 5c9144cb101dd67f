#!/usr/bin/env bash
# Builds the modules and starts the example on port 8080, with RabbitMQ for the event bus and, when
# an argument names talrador.oauth.server.storeType=redis, Redis for the authorization codes.
# Arguments go to the application, e.g. --talrador.oauth.server.storeType=redis
set -euo pipefail
cd "$(dirname "$0")/.."
need=(rabbitmq-server)
[[ "$*" == *storeType=redis* ]] && need+=(redis-server)
for pkg in "${need[@]}"; do
  command -v "$pkg" >/dev/null || { apt-get update -q && apt-get install -y -q "$pkg"; }
done
if ! rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
  rabbitmq-server -detached
  until rabbitmq-diagnostics -q check_running >/dev/null 2>&1; do sleep 2; done
fi
if [[ " ${need[*]} " == *" redis-server "* ]]; then
  redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --save ''
fi
mvn -q -B install -DskipTests
exec mvn -q -B -f example spring-boot:run -Dspring-boot.run.arguments="$*"
