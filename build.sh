#!/usr/bin/env bash
# One command from a clean checkout: install the system tools the Maven build calls
# (aapt 1 + API-29 framework-res.apk from Debian, npm for cordova-android), then run Maven.
# Usage: ./build.sh                  -> mvn -B test   (builds, then runs every test)
#        ./build.sh -Dtest=XTest      -> mvn -B -Dtest=XTest test   (goal "test" added when none given)
#        ./build.sh clean verify      -> mvn -B clean verify
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v npm >/dev/null 2>&1 || need+=(npm)
if [ ${#need[@]} -gt 0 ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
goal=false
for a in "$@"; do case "$a" in -*) ;; *) goal=true ;; esac; done
$goal || set -- "$@" test
exec mvn -B "$@"
