#!/usr/bin/env bash
# Usage: sources.sh BASEDIR BUILDDIR
# Lays the sources that are built into BUILDDIR/src-main: src/main/java and stubs/, less the paths in kept-out.txt.
set -euo pipefail
base=$1 build=$2 out=$2/src-main
rm -rf "$out" && mkdir -p "$out"
cp -al "$base/src/main/java/." "$out/"
[ -d "$base/stubs" ] && cp -al "$base/stubs/." "$out/"
find "$out" -type f ! -name '*.java' ! -name '*.kt' -delete
if [ -f "$base/kept-out.txt" ]; then
  { grep -v '^\s*\(#\|$\)' "$base/kept-out.txt" || true; } | sed 's#^src/main/java/##' | (cd "$out" && xargs -r rm -rf --)
fi
