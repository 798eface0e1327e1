"""Stand-in for the app's server, which can't be had here.

A small HTTP server on this machine. It answers the app's calls (JSON in the multipart field
"data", the reader's key as "me", one anonymous reader without it) from cities.csv and topics.csv
beside it, keeps each reader's followed topics and cities while it runs, and prints each opinion
and read as it records it. Run: python3 stubs/server.py PORT
"""
import csv
import email.parser
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10  # cities in one answer
NEAR_KM = 200  # how far from the reader a city counts as near


def rows(name):
    with open(os.path.join(HERE, name), newline="", encoding="utf-8") as f:
        return list(csv.DictReader(f))


CITIES = sorted(({**c, "id": int(c["id"]), "latitude": float(c["latitude"]), "longitude": float(c["longitude"]),
                  "population": int(c["population"])} for c in rows("cities.csv")), key=lambda c: -c["population"])
TOPICS = [{"id": int(t["id"]), "title": t["title"]} for t in rows("topics.csv")]
follows = {}  # reader's key -> {"topics": [ids], "cities": [ids]}


def km(city, lat, lon):
    p1, p2 = math.radians(city["latitude"]), math.radians(lat)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon - city["longitude"]) / 2) ** 2
    return 12742 * math.asin(math.sqrt(a))


def listed(cities):
    return {"cities": [{"id": c["id"], "name": c["name"], "state": c["state"]} for c in cities]}


def answer(action, data):
    mine = follows.setdefault(data.get("me", ""), {"topics": [], "cities": []})
    if action == "followed_cities":
        return listed([c for c in CITIES if c["id"] in mine["cities"]])
    if action == "followed_topics":
        return {"topics": [t for t in TOPICS if t["id"] in mine["topics"]]}
    if action == "follow":
        mine["topics"], mine["cities"] = data["topics"], data["cities"]
        return {"ok": True}
    if action == "cities_near":
        lat, lon = data["latitude"], data["longitude"]
        return listed(sorted((c for c in CITIES if km(c, lat, lon) <= NEAR_KM), key=lambda c: km(c, lat, lon))[:PAGE])
    if action == "top_cities":
        return listed([c for c in CITIES if c["country"] == data["country"]][:PAGE])
    if action == "search_cities":
        ids = {int(i) for i in data["ids"].split(",") if i}
        return listed([c for c in CITIES if data["keyword"].lower() in c["name"].lower() and c["id"] not in ids][:PAGE])
    if action == "search_topics":
        return {"topics": [t for t in TOPICS if data["keyword"].lower() in t["title"].lower()]}
    if action in ("opinion", "a_b_test_tracker"):
        print(action, json.dumps(data, sort_keys=True), flush=True)
        return {"ok": True}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers["Content-Length"]))
        form = email.parser.BytesParser().parsebytes(b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        data = next(p.get_payload(decode=True) for p in form.get_payload() if p.get_param("name", header="content-disposition") == "data")
        reply = answer(os.path.basename(self.path).split(".")[0], json.loads(data))
        if reply is None:
            return self.send_error(404)
        out = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
