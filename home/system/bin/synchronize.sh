#!/bin/sh
# Makes the target directory ($2) a copy of the source directory ($1): the staging file manager's synchronization.
[ -d "$1" ] || exit 1
mkdir -p "$2" && find "$2" -mindepth 1 -delete && cp -R "$1/." "$2"
