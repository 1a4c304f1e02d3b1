#!/usr/bin/env bash
# Compiles the whole first-commit tree (src/main/java and stubs/, the pom's excludes ignored) with the
# build's class path, and prints the error count per file and the total. Full messages: target/whole-tree/errors.txt
# With --excludes it then also finds the largest set of files that compiles on its own and writes the
# others, the pom's compiler excludes, to target/whole-tree/excludes.txt.
set -u
cd "$(dirname "$0")/.."
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/compile-cp.txt -Dmdep.includeScope=compile </dev/null || exit 1
out=target/whole-tree
cp="$(tr ':' '\n' < target/compile-cp.txt | grep -v '\.aar$' | tr '\n' ':')target/classes"
compile() { # compile <source list> <error file> -> files with errors on stdout
  rm -rf "$out/classes" && mkdir -p "$out/classes"
  javac --release 11 -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -Xmaxwarns 0 -d "$out/classes" -cp "$cp" \
    @"$1" @"$out/extra.txt" > "$2" 2>&1
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$2" | cut -d: -f1 | sort -u
}
rm -rf "$out" && mkdir -p "$out"
find src/main/java -name '*.java' | sort > "$out/all.txt"
find stubs target/generated-sources/r -name '*.java' > "$out/extra.txt"
compile "$out/all.txt" "$out/errors.txt" > "$out/bad.txt"
grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -k2
echo "total: $(grep -cE '^[^ :]+\.java:[0-9]+: error' "$out/errors.txt") errors in $(wc -l < "$out/bad.txt") files"
grep -oE '<exclude>[^<]+' pom.xml | sed 's|<exclude>|src/main/java/|' | sort > "$out/kept-out.txt"
echo "outside the pom's excludes (the README's kept-out list): $(comm -23 "$out/bad.txt" "$out/kept-out.txt" | wc -l) files with errors"
[ "${1:-}" = "--excludes" ] || exit 0
comm -23 "$out/all.txt" "$out/bad.txt" > "$out/set.txt"
while compile "$out/set.txt" "$out/subset-errors.txt" > "$out/bad2.txt" && [ -s "$out/bad2.txt" ]; do
  comm -23 "$out/set.txt" "$out/bad2.txt" > "$out/set2.txt" && mv "$out/set2.txt" "$out/set.txt"
done
comm -23 "$out/all.txt" "$out/set.txt" | sed 's|^src/main/java/||' > "$out/excludes.txt"
echo "$(wc -l < "$out/set.txt") files build on their own; $(wc -l < "$out/excludes.txt") excluded: $out/excludes.txt"
