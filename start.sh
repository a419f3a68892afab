#!/usr/bin/env bash
# Starts the register stand-in and runs the app under Robolectric, following the steps given as
# arguments (one step an argument, see README). REGISTER_PORT chooses the stand-in's port.
cd "$(dirname "$0")"
steps=$(printf '%s;' "$@")
exec mvn -q test -Dtest=AppConsole -Dsurefire.failIfNoSpecifiedTests=false -Dtests.redirect=false \
  -Dregister.port="${REGISTER_PORT:-9999}" -Dsteps="$steps"
