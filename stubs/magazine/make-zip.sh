#!/bin/sh
# Packs the sample interactive magazine (content XML format, see mediastory/main.xml) into the zip that the
# stand-in server serves as files/interactive/mediastory.zip; the zip's root is the content root.
cd "$(dirname "$0")/mediastory" && rm -f ../../server/data/files/interactive/mediastory.zip &&
python3 -m zipfile -c ../../server/data/files/interactive/mediastory.zip main.xml main_content.xml img media page thumb web
