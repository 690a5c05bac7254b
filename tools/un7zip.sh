#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): compiles the 7z JNI stand-in
# stubs/jni/un7zip.c against Debian's libarchive (libarchive-dev) into <target>/native/libun7zip.so,
# which the tests find through java.library.path. Arguments: project dir, build dir, JDK home.
set -euo pipefail
base=$1 target=$2 jdk=$3
mkdir -p "$target/native"
cc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libun7zip.so" "$base/stubs/jni/un7zip.c" -larchive
