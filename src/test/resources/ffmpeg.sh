#!/bin/sh
# In place of FFmpegAndroid's ffmpeg binary (an Android build that cannot run on this host):
# notes its arguments beside itself and writes the last one, the video asked for.
echo "$@" > "$(dirname "$0")/ffmpeg.args"
for last in "$@"; do :; done
printf 'video made by ffmpeg from %s' "$*" > "$last"
