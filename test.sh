#!/bin/bash
# Construye y prueba la librería con Azurite en lugar de Azure Blob Storage.
set -u
cd "$(dirname "$0")"
command -v azurite-blob >/dev/null || npm install -g azurite@3.37.0 || exit 1
datos=$(mktemp -d)
azurite-blob --silent --location "$datos" --blobHost 127.0.0.1 --blobPort 10000 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null; rm -rf "$datos"' EXIT
for i in $(seq 60); do
	(exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null && break
	kill -0 $pid 2>/dev/null || { echo "azurite no arrancó" >&2; exit 1; }
	sleep 1
done
export AZURE_STORAGE_CONNECTION_STRING="${AZURE_STORAGE_CONNECTION_STRING:-UseDevelopmentStorage=true}"
export AMBIENTE="${AMBIENTE:-test}"
mvn -B test
