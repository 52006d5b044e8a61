#!/bin/bash
# Makes the backend stand-in's stores in DIR (the build gives target/backend):
#   server.p12  its key and a self-signed certificate naming every host of ./hosts (subjectAltName);
#   trust.p12   that certificate alone, the runs' javax.net.ssl.trustStore.
# Both PKCS12, password "backend" (BackendServer.STORE_PASSWORD). Kept while newer than ./hosts.
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=$1
mkdir -p "$dir"
if [ "$dir/trust.p12" -nt "$here/hosts" ] && [ -f "$dir/server.p12" ]; then exit 0; fi
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/backend.crt"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$here/hosts")
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.eduapp.example \
  -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass backend -keypass backend
keytool -exportcert -alias backend -keystore "$dir/server.p12" -storepass backend -file "$dir/backend.crt"
keytool -importcert -noprompt -alias backend -file "$dir/backend.crt" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass backend
