#!/usr/bin/env bash
# Copies src/main/java to target/joined-src less the files listed in build/not-joined.txt (paths under
# src/main/java; blank lines and lines starting with # are skipped). Both compilers read the copy, so a
# listed file is neither compiled nor seen through the source path.
# Usage: join-sources.sh <project dir> <build dir>
set -euo pipefail
base=$1; target=$2; out="$target/joined-src"
rm -rf "$out"; mkdir -p "$out"
# classes of files no longer joined must not linger: the build starts from an empty target/classes
# (android-res.sh puts the AAR classes back right after)
rm -rf "$target/classes"
cp -r "$base/src/main/java/." "$out/"
{ grep -v -e '^#' -e '^[[:space:]]*$' "$base/build/not-joined.txt" || true; } | while IFS= read -r f; do
  rm -f "$out/$f"
done
