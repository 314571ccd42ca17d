/* Shared by the native engine stand-ins: reading a plain-text database file into lines. */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char **lines; int count; } TextDb;

/* Reads every non-empty line of path, without its line end; NULL when the file can't be read. */
static TextDb *db_load(const char *path) {
	FILE *f = fopen(path, "r");
	if (!f) return NULL;
	TextDb *db = calloc(1, sizeof(TextDb));
	char buf[4096];
	while (fgets(buf, sizeof buf, f)) {
		buf[strcspn(buf, "\r\n")] = 0;
		if (!buf[0]) continue;
		db->lines = realloc(db->lines, (db->count + 1) * sizeof(char *));
		db->lines[db->count++] = strdup(buf);
	}
	fclose(f);
	return db;
}

static void db_free(TextDb *db) {
	if (!db) return;
	for (int i = 0; i < db->count; i++) free(db->lines[i]);
	free(db->lines);
	free(db);
}
