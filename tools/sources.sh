#!/usr/bin/env bash
# Usage: sources.sh BASEDIR BUILDDIR [KEPT_OUT_FILE]
# Lays the sources that are built into BUILDDIR/src-main: src/main/java and stubs/, less the paths in kept-out.txt.
set -euo pipefail
base=$1 build=$2 out=$2/src-main kept=${3:-$1/kept-out.txt}
rm -rf "$out" && mkdir -p "$out"
cp -al "$base/src/main/java/." "$out/"
[ -d "$base/stubs" ] && cp -al "$base/stubs/." "$out/"
find "$out" -type f ! -name '*.java' ! -name '*.kt' -delete
if [ -f "$kept" ]; then
  { grep -v '^\s*\(#\|$\)' "$kept" || true; } | sed -E 's#^(src/main/java|stubs)/##' | (cd "$out" && xargs -r rm -rf --)
fi
