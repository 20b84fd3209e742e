#!/usr/bin/env bash
# Unpacks each <dir>/NAME.aar that Maven copied into <dir>/NAME/.
set -euo pipefail
for aar in "$1"/*.aar; do
    aar=$(realpath "$aar")
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
done
