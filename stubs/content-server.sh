#!/bin/bash
# Stand-in for the app's content server: serves stubs/content/ on this machine
# (127.0.0.1) with a plain Python HTTP server. Placeholder files only.
# The app reads its base address from the system property server.url
# (default http://localhost:8080/). Set PORT to use another port.
cd "$(dirname "$0")/content" && exec python3 -m http.server "${PORT:-8080}" --bind 127.0.0.1
