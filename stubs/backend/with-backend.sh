#!/usr/bin/env bash
# Runs CMD with the backend stand-in up on 127.0.0.1:80/443: stubs/backend/with-backend.sh CMD [ARGS...]
# Makes target/backend/server.jks (for every name in stubs/backend/hosts) and truststore.jks when missing.
set -e
cd "$(dirname "$0")/../.."
dir=target/backend
mkdir -p "$dir"
if [ ! -f "$dir/server.jks" ] || [ ! -f "$dir/truststore.jks" ]; then
    rm -f "$dir/server.jks" "$dir/truststore.jks"
    san=$(grep -v '^#' stubs/backend/hosts | tr -s ' \t' '\n' | grep -v '^127\.0\.0\.1$' | grep . | sed 's/^/dns:/' | paste -sd, -)
    keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias backend -dname "CN=sdk.example" \
        -ext "SAN=$san,ip:127.0.0.1" -keystore "$dir/server.jks" -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -rfc -alias backend -keystore "$dir/server.jks" -storepass changeit -file "$dir/server.crt"
    keytool -importcert -noprompt -alias backend -file "$dir/server.crt" -keystore "$dir/truststore.jks" -storepass changeit
fi
if curl -s -o /dev/null http://127.0.0.1/; then echo "port 80 is already in use" >&2; exit 1; fi
java stubs/backend/BackendServer.java YOUR_APP_KEY YOUR_MD5_KEY "$dir/server.jks" changeit > "$dir/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null || true' EXIT
for _ in $(seq 60); do
    curl -s -o /dev/null http://127.0.0.1/ad/init?id=678 && break
    kill -0 $pid 2>/dev/null || { cat "$dir/server.log"; exit 1; }
    sleep 1
done
curl -s -o /dev/null http://127.0.0.1/ad/init?id=678 || { echo "backend stand-in did not start" >&2; cat "$dir/server.log"; exit 1; }
status=0
"$@" || status=$?
exit $status
