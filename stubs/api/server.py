#!/usr/bin/env python3
"""A small working stand-in for the merchant's server: it serves the endpoints the app calls, from
data.json, keeping in memory (not on disk) what requests change. Python standard library only.

Start: python3 stubs/api/server.py [--port N] [--data FILE]   (HTTPS on 127.0.0.1:443 by default)
Every API host maps here (see the hosts file); the Host header is ignored and requests are routed
on the path after /customer/native_api/v1/merchant/{cid}/ (only app/info and icons depend on the
merchant: they answer a JSON null for a merchant data.json lacks), plus
GET /images/{name}.png. POST bodies are forms; device_id comes from the form.

Rules:
- Paged lists: page size from data.json; page 1 of an empty list -> data "No data", a page past the
  end -> data []. Unpaged lists: empty -> "No data".
- A session (period) runs while start <= now <= end. Chances left = session chances minus this
  device's shakes in that session.
- A shake wins when it is the device's Nth, 2Nth... shake in the running session (N = the
  campaign's win_every) and a prize of the campaign has remaining > 0: the first such prize.
- Campaign status: "4" when the campaign's date_end has passed; else "2" while one of its sessions
  runs or is still to come; else "3" (all sessions over).
"""
import argparse, datetime, hashlib, json, os, re, ssl, struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FMT = "%Y-%m-%d %H:%M:%S"
D = {}                      # the data, loaded from data.json and changed in memory
LOCK = threading.Lock()


def now():
    return datetime.datetime.now()


def ts(s):
    return datetime.datetime.strptime(s, FMT)


def ok(data):
    return {"status": "1", "data": data}


def fail(msg):
    return {"status": "0", "data": msg}


def page(rows, p):
    if not rows and p == 1:
        return ok("No data")
    n = D["page_size"]
    return ok(rows[(p - 1) * n:p * n])


def rows_or_no_data(rows):
    return ok(rows if rows else "No data")


def png(name, w=64, h=64):
    """A solid-colour PNG; the colour comes from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))
    chunk = lambda t, b: struct.pack(">I", len(b)) + t + b + struct.pack(">I", zlib.crc32(t + b))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---- lookups ----
def campaign(cid):
    return next((c for c in D["campaigns"] if c["id"] == cid), None)


def periods(cid):
    return [p for p in D["periods"] if p["campaign_id"] == cid]


def running(cid):
    t = now()
    return next((p for p in periods(cid) if ts(p["start"]) <= t <= ts(p["end"])), None)


def upcoming(cid):
    later = sorted((p for p in periods(cid) if ts(p["start"]) > now()), key=lambda p: p["start"])
    return later[0] if later else None


def shakes(cid, dev, pid=None):
    return [s for s in D["shakes"] if s["campaign_id"] == cid and s["device_id"] == dev
            and (pid is None or s["period_id"] == pid)]


def left(p, dev):
    return p["chances"] - len(shakes(p["campaign_id"], dev, p["id"]))


def session_text(p):
    return p["start"][:16] + " - " + p["end"][:16]


def newest(rows):
    return [r for _, r in sorted(enumerate(rows), key=lambda x: (x[1]["date"], x[0]), reverse=True)]


def prize(pid):
    return next(p for p in D["prizes"] if p["id"] == pid)


def campaign_row(c, dev):
    cur, nxt = running(c["id"]), upcoming(c["id"])
    if ts(c["date_end"]) < now():
        status = "4"
    elif cur or nxt:
        status = "2"
    else:
        status = "3"
    return {"id": c["id"], "title": c["title"], "date_start": c["date_start"][:10],
            "date_end": c["date_end"][:10], "thumbnails": c["thumbnails"],
            "current_session": session_text(cur) if cur else "-",
            "current_chances": str(left(cur, dev)) if cur else "-",
            "next_session": session_text(nxt) if nxt else "-",
            "next_chances": str(nxt["chances"]) if nxt else "-",
            "details": c["details"], "status": status, "delivery_options": c["delivery_options"],
            "prize_list_mode": c["prize_list_mode"]}


def winner(wid):
    return next((w for w in D["winners"] if w["id"] == wid), None)


# ---- handlers: (form, *path groups) -> response dict ----
def app_info(f):
    m = D["merchants"].get(f["merchant"])      # an unknown merchant gets a JSON null body
    return m and {"status": "1", "android_info": m["android_info"]}


def icons(f, n):
    m = D["merchants"].get(f["merchant"])
    return m and ok(m["tabs"][:int(n)])


def campaign_list(f, p):
    return page([campaign_row(c, f["device_id"]) for c in D["campaigns"]], int(p))


def records_list(f, p):
    rows = []
    for c in D["campaigns"]:
        n = len(shakes(c["id"], f["device_id"]))
        if n:
            rows.append(dict(campaign_row(c, f["device_id"]), total_records=str(n)))
    return page(rows, int(p))


def luckiest_moment(f, p):
    rows = []
    for w in newest([w for w in D["winners"] if w["device_id"] == f["device_id"]]):
        pr, c = prize(w["prize_id"]), campaign(w["campaign_id"])
        rows.append({"id": w["id"], "prize_image": pr["prize_image"], "redeem_status": w["redeem_status"],
                     "date_redeem": w["date_redeem"], "campaign_name": c["title"], "prize_title": pr["name"],
                     "user_name": w["user_name"], "user_address": w["user_address"],
                     "user_email": w["user_email"], "user_phone": w["user_phone"],
                     "user_redeem_method": w["user_redeem_method"], "lucky_moment_date": w["date"],
                     "delivery_options": c["delivery_options"]})
    return page(rows, int(p))


def with_campaign(fn):
    """Unknown campaign id -> status "0"."""
    def h(f, cid, *rest):
        return fn(f, campaign(cid), *rest) if campaign(cid) else fail("Campaign not found")
    return h


@with_campaign
def campaign_periods(f, c, p):
    t = now()
    rows = [{"id": x["id"], "date_start": x["start"][:10], "date_end": x["end"][:10],
             "active": "1" if ts(x["start"]) <= t <= ts(x["end"]) else "0",
             "session": x["start"][11:16] + " - " + x["end"][11:16], "chances": str(x["chances"])}
            for x in sorted(periods(c["id"]), key=lambda x: x["start"], reverse=True)]
    return page(rows, int(p))


@with_campaign
def campaign_winners(f, c, p):
    rows = [{"id": w["id"], "winner_name": w["user_name"] or "-", "prize_title": prize(w["prize_id"])["name"],
             "prize_image": prize(w["prize_id"])["prize_image"], "date": w["date"]}
            for w in newest([w for w in D["winners"] if w["campaign_id"] == c["id"]])]
    return page(rows, int(p))


@with_campaign
def campaign_prizes(f, c, p):
    rows = [{"id": x["id"], "name": x["name"], "total_prize": str(x["total_prize"]),
             "remaining": str(x["remaining"]), "prize_image": x["prize_image"]}
            for x in D["prizes"] if x["campaign_id"] == c["id"]]
    return page(rows, int(p))


@with_campaign
def campaign_records(f, c, p):
    rows = [{"shake_results": s["shake_results"], "date": s["date"]}
            for s in newest(shakes(c["id"], f["device_id"]))]
    return page(rows, int(p))


@with_campaign
def chances(f, c):
    cur = running(c["id"])
    if not cur:
        return ok({"session": "-", "chances": "-"})
    return ok({"session": session_text(cur), "chances": str(left(cur, f["device_id"]))})


@with_campaign
def shake(f, c):
    dev, cur = f["device_id"], running(c["id"])
    if not cur:
        return fail("No session is running now")
    if left(cur, dev) <= 0:
        return fail("No chances left in this session")
    date = now().strftime(FMT)
    nth = len(shakes(c["id"], dev, cur["id"])) + 1
    stock = next((p for p in D["prizes"] if p["campaign_id"] == c["id"] and p["remaining"] > 0), None)
    won = stock is not None and nth % c["win_every"] == 0
    D["shakes"].append({"campaign_id": c["id"], "device_id": dev, "period_id": cur["id"], "date": date,
                        "shake_results": "Won: " + stock["name"] if won else "No luck"})
    if not won:
        return ok({"win": "0", "message": "Sorry, no luck this time. Try again!", "chances": str(left(cur, dev))})
    stock["remaining"] -= 1
    wid = str(max(int(w["id"]) for w in D["winners"]) + 1 if D["winners"] else 1)
    D["winners"].append({"id": wid, "campaign_id": c["id"], "prize_id": stock["id"], "device_id": dev,
                         "date": date, "redeem_status": "0", "user_name": "", "user_email": "",
                         "user_phone": "", "user_address": "", "user_redeem_method": "0", "date_redeem": ""})
    return ok({"win": "1", "message": "Congratulations! You won " + stock["name"], "chances": str(left(cur, dev)),
               "winner_id": wid, "prize_title": stock["name"], "prize_image": stock["prize_image"], "date": date})


def redeem(f, wid):
    w = winner(wid)
    if not w:
        return fail("Winner not found")
    if w["redeem_status"] != "0":
        return fail("Details already confirmed")
    w.update(user_name=f.get("name", ""), user_email=f.get("email", ""), user_phone=f.get("phone", ""),
             user_address=f.get("address", ""), user_redeem_method=f.get("method", "0"),
             redeem_status="2", date_redeem=now().strftime(FMT))
    return ok("Your details have been received")


def redeem_prizes(f, wid):
    w = winner(wid)
    if not w or w["redeem_status"] != "2":
        return fail("This prize cannot be redeemed")
    w["redeem_status"] = "1"
    return ok("Prize redeemed")


def locations(f):
    return rows_or_no_data(D["places"])


def branch_contact(f, bid):
    b = D["branches"].get(bid)
    return ok(b) if b else fail("Branch not found")


def products_search(f):
    q = f.get("query", "").lower()
    return rows_or_no_data([p for p in D["products"] if q in p["title"].lower()])


def records(f, n):
    return rows_or_no_data(D["records"].get(n, []))


def plain(key):
    return lambda f: rows_or_no_data(D[key])


# ---- routes: path after /customer/native_api/v1/merchant/{cid}/ ----
ROUTES = [(re.compile("^" + r + "$"), h) for r, h in [
    (r"app/info", app_info),
    (r"icons/(\d+)", icons),
    (r"shake_campaign/list/(\d+)", campaign_list),
    (r"shake_campaign/records_list/(\d+)", records_list),
    (r"shake_campaign/luckiest_moment/(\d+)", luckiest_moment),
    (r"shake_campaign/([^/]+)/periods/(\d+)", campaign_periods),
    (r"shake_campaign/([^/]+)/winners/(\d+)", campaign_winners),
    (r"shake_campaign/([^/]+)/prizes/(\d+)", campaign_prizes),
    (r"shake_campaign/([^/]+)/records/(\d+)", campaign_records),
    (r"shake_campaign/([^/]+)/chances", chances),
    (r"shake_campaign/([^/]+)/shake", shake),
    (r"winner/([^/]+)/redeem", redeem),
    (r"winner/([^/]+)/redeem_prizes", redeem_prizes),
    (r"locations", locations),
    (r"branch/([^/]+)/contact", branch_contact),
    (r"products/search", products_search),
    (r"records/([^/]+)", records),
    (r"timeline", plain("timeline")),
    (r"notifications", plain("notifications")),
    (r"news", plain("news")),
]]
ICON = re.compile(r"^/customer/native_api/v1/icon/image/([^/]+)/width/(\d+)/height/(\d+)/?$")
IMAGE = re.compile(r"^/images/([^/]+)\.png$")
API = re.compile(r"^/customer/native_api/v1/merchant/([^/]+)/(.+?)/?$")


class Handler(BaseHTTPRequestHandler):
    timeout = 30

    def setup(self):
        # TLS handshake here, in the request's thread: a silent client cannot block accept().
        super().setup()
        self.connection.do_handshake()

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        form.setdefault("device_id", "")
        m = ICON.match(path)
        if m:
            return self.send(200, png(m.group(1), min(int(m.group(2)), 512) or 1, min(int(m.group(3)), 512) or 1), "image/png")
        m = IMAGE.match(path)
        if m:
            return self.send(200, png(m.group(1)), "image/png")
        m = API.match(path)
        for rx, h in ROUTES if m else []:
            form["merchant"] = m.group(1)
            r = rx.match(m.group(2))
            if r:
                with LOCK:
                    out = h(form, *r.groups())
                return self.send(200, json.dumps(out).encode(), "application/json")
        self.send(404, json.dumps(fail("Not found")).encode(), "application/json")

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    a = ap.parse_args()
    with open(a.data) as fh:
        D.update(json.load(fh))
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print("API stand-in on https://127.0.0.1:%d" % a.port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
