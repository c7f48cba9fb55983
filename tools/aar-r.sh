#!/usr/bin/env bash
# Writes the R class of each unpacked AAR from its R.txt, as an app build would. AARs carry 0x0
# placeholder ids; each resource here gets a non-zero id outside the app's 0x7f package, the same
# id for the same type and name in every library. Packages with a checked-in R.java are skipped.
# Usage: aar-r.sh <unpacked AARs> <output source dir> <source dir with checked-in R classes>
set -eu
aars=$1 out=$2 src=$3
for dir in "$aars"/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -e "$src/${pkg//.//}/R.java" ] || echo "$pkg $dir/R.txt"
done | awk -v out="$out" '
{
  pkg = $1; body = ""; current = ""
  while ((getline line < $2) > 0) {
    split(line, f, " ")
    if (f[2] != current) {
      if (current != "") body = body "  }\n"
      body = body "  public static final class " f[2] " {\n"
      current = f[2]
    }
    if (f[1] == "int[]") {
      value = line; sub(/^[^{]*/, "", value)
    } else if (f[2] == "styleable") {
      value = f[4]
    } else {
      key = f[2] " " f[3]
      if (!(key in ids)) {
        if (!(f[2] in types)) types[f[2]] = ++typeCount
        ids[key] = 2113929216 + types[f[2]] * 65536 + (++entries[f[2]])
      }
      value = ids[key]
    }
    body = body "    public static " f[1] " " f[3] " = " value ";\n"
  }
  close($2)
  path = out "/" pkg
  gsub(/\./, "/", path)
  system("mkdir -p " path)
  printf "package %s;\n\npublic final class R {\n%s  }\n}\n", pkg, body > (path "/R.java")
  close(path "/R.java")
}'
