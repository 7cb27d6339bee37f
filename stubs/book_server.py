# Stand-in for the app's book server (not the real service): a small in-memory server that
# answers the Config.HTTP_* calls of com.evrabex.read (src/main/java/com/evrabex/read/bean/
# Config.java) as the app's screens make them, plus /api/chapter (the reader) and /api/wx_login
# (WeChat sign-in). The catalogue is read from catalogue.json next to this file; users, shelves,
# reading progress, orders and purchases live in memory only and are lost when the server stops.
#
#   python3 stubs/book_server.py [port]      (default 18765, binds 127.0.0.1)
#
# Every app call is a POST of form fields (UTF-8) to /api/<name> and gets one JSON object back.
# Signed calls carry `sign` = md5 over the other fields sorted by key, joined as k=v with "&",
# followed by "&key=<the user's key>" (see sign_of). Python 3.11 standard library only.
import hashlib
import json
import os
import secrets
import sys
import threading
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as fh:
    CAT = json.load(fh)
with open(os.path.join(HERE, "cover.png"), "rb") as fh:
    COVER = fh.read()
BOOKS = {b["bookId"]: b for b in CAT["books"]}
SECTIONS = CAT["sections"]                      # catalogue order is display order
CATEGORIES = CAT["categories"]
BANNERS = CAT["banners"]

LOCK = threading.Lock()                         # one request at a time touches STATE
STATE = {}


def reset():
    STATE.clear()
    STATE.update(users={}, guests={}, wx={}, orders={}, next_id=10001, failing={})


reset()


def new_user(nickname_prefix):
    uid = str(STATE["next_id"])
    STATE["next_id"] += 1
    user = {"userid": uid, "key": secrets.token_hex(16), "nickname": nickname_prefix + uid,
            "balance": 0, "shelf": [], "progress": {}, "bought": [], "orders": []}
    STATE["users"][uid] = user
    return user


def sign_of(fields, key):
    """The app's Md5.getMd5 rule. Keys are sorted in Java String order (UTF-16 code units)."""
    pairs = sorted(((k, v) for k, v in fields.items() if k != "sign"),
                   key=lambda kv: kv[0].encode("utf-16-be"))
    text = "&".join(k + "=" + v for k, v in pairs) + "&key=" + key
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def fee_of(user):
    """Total of the user's paid orders, in yuan, as text."""
    total = sum((Decimal(STATE["orders"][o]["fee"]) for o in user["orders"]
                 if STATE["orders"][o]["paid"]), Decimal(0))
    return format(total.normalize(), "f") if total else "0"


def page(items, f):
    """Page N (1-based) of size S: items (N-1)*S .. N*S-1; [] when the fields are bad."""
    try:
        n, s = int(f.get("pageNumber", "")), int(f.get("pageSize", ""))
    except ValueError:
        return []
    return items[(n - 1) * s:n * s] if n >= 1 and s >= 1 else []


def get_book(f):
    try:
        return BOOKS.get(int(f.get("bookid", "")))
    except ValueError:
        return None


def ok(result):
    return {"code": 0, "result": result}


NONE = {"code": 1, "msg": "没有更多数据"}
SIGN_ERROR = {"code": 1, "msg": "sign error"}


class Api:
    """One method per /api/<name>. `f` is the form, `u` the signed-in user (None if unsigned)."""

    def __init__(self, port):
        self.base = "http://localhost:%d/cover/" % port

    def book(self, b):
        return {"bookId": b["bookId"], "bookName": b["bookName"], "coverUrl": self.base + b["coverUrl"],
                "authorName": b["authorName"], "description": b["description"]}

    def books(self, ids):
        return [self.book(BOOKS[i]) for i in ids]

    def listing(self, items, f, make):
        got = page(items, f)
        return ok(make(got)) if got else NONE

    def section(self, s, ids):
        return {"customid": s["customid"], "customName": s["customName"], "titleName": s["titleName"],
                "bookType": s["bookType"], "booktext": self.books(ids)}

    # -- users (no sign) --
    def user_answer(self, u):
        return {"status": "1", "userid": u["userid"], "nickname": u["nickname"], "fee": fee_of(u),
                "topUpDian": u["balance"], "headimgurl": self.base + "u%s.png" % u["userid"],
                "sign": u["key"]}

    def user_tuichu(self, f, u):
        openid = f.get("openid", "").strip()
        if not openid:
            return {"status": "0"}
        if openid not in STATE["guests"]:
            STATE["guests"][openid] = new_user("游客")["userid"]
        return self.user_answer(STATE["users"][STATE["guests"][openid]])

    def key(self, f, u):
        user = STATE["users"].get(f.get("userid", ""))
        return {"status": "1", "result": user["key"]} if user else {"status": "0"}

    def wx_login(self, f, u):
        code = f.get("code", "").strip()
        if not code:
            return {"status": "0"}
        if code not in STATE["wx"]:
            STATE["wx"][code] = new_user("微信用户")["userid"]
        a = self.user_answer(STATE["users"][STATE["wx"][code]])
        return {k: a[k] for k in ("status", "userid", "sign", "nickname", "headimgurl")}

    def user_inf(self, f, u):
        a = self.user_answer(u)
        return {"code": 0, "nickname": a["nickname"], "fee": a["fee"], "topUpDian": a["topUpDian"],
                "headimgurl": a["headimgurl"]}

    # -- shelf and reading --
    def book_city(self, f, u):
        if f.get("type") != "0":
            return NONE
        return self.listing(u["shelf"], f, self.books)

    def add_book(self, f, u):
        b, t = get_book(f), f.get("type")
        if b is None:
            return {"code": 1, "msg": "no such book"}
        bid = b["bookId"]
        if t == "0" and bid not in u["shelf"]:
            u["shelf"].append(bid)
            return {"code": 0, "msg": "added"}
        if t == "1" and bid in u["shelf"]:
            u["shelf"].remove(bid)
            return {"code": 0, "msg": "removed"}
        return {"code": 1, "msg": "already there" if t == "0" else "not there"}

    def book_zuijinyuedu(self, f, u):
        b = get_book(f)
        if b is None:
            return {"code": 1, "msg": "no such book"}
        cid = u["progress"].get(b["bookId"], 0)
        return {"chapterid": cid, "chapteridName": b["chapters"][cid - 1]["chapterName"] if cid else "",
                "total": len(b["chapters"]), "bookName": b["bookName"],
                "coverUrl": self.base + b["coverUrl"]}

    def mu_lu(self, f, u):
        b = get_book(f)
        if b is None:
            return NONE
        dirs = [{"bookid": b["bookId"], "chapterid": c["chapterid"], "level": c["level"],
                 "chapterName": c["chapterName"]} for c in b["chapters"]]
        return ok({"bookName": b["bookName"], "total": len(dirs), "chapterdir": dirs})

    def book_spirt(self, f, u):
        b = get_book(f)
        if b is None:
            return NONE
        return ok(dict(self.book(b), total=len(b["chapters"]), totalWord=b["totalWord"],
                       updateChapterName=b["chapters"][-1]["chapterName"],
                       bookbookcase=0 if b["bookId"] in u["shelf"] else 1))

    def chapter(self, f, u):
        b = get_book(f)
        try:
            cid = int(f.get("chapterid", ""))
        except ValueError:
            cid = 0
        if b is None or not 1 <= cid <= len(b["chapters"]):
            return {"code": 1, "msg": "no such chapter"}
        bid, ch = b["bookId"], b["chapters"][cid - 1]
        if ch["level"] != "0" and [bid, cid] not in u["bought"]:
            price = ch.get("price", 0)
            if f.get("isPay") != "1" or u["balance"] < price:
                return {"code": 2, "msg": "payment needed", "result": {
                    "bookid": bid, "chapterid": cid, "chapterName": ch["chapterName"], "price": price}}
            u["balance"] -= price
            u["bought"].append([bid, cid])
        u["progress"][bid] = cid
        return ok({"bookid": bid, "chapterid": cid, "chapterName": ch["chapterName"],
                   "level": ch["level"], "content": ch["content"], "total": len(b["chapters"])})

    # -- catalogue --
    def book_goodlick(self, f, u):
        ids = sorted(BOOKS)
        if f.get("type") == "1":                # 猜你喜欢: newest first
            ids.reverse()
        elif f.get("type") != "0":              # 0: search-page tags
            return NONE
        return self.listing(ids, f, self.books)

    def app_city(self, f, u):
        secs = [s for s in SECTIONS if s["customfirstid"] == f.get("customfirstid")]
        return self.listing(secs, f, lambda got: [self.section(s, s["books"][:8]) for s in got])

    def huanyihuan(self, f, u):
        s = next((s for s in SECTIONS if s["customid"] == f.get("customid")), None)
        return self.listing(s["books"] if s else [], f, lambda got: self.section(s, got))

    def bangdan(self, f, u):
        secs = [s for s in SECTIONS if s["customfirstid"] == f.get("customfirstid", "6")]
        return self.listing(secs, f, lambda got: [
            {"customid": s["customid"], "customName": s["customName"],
             "coverUrl": self.base + s["coverUrl"]} for s in got])

    def tuijian_book(self, f, u):
        return self.listing(BANNERS.get(f.get("classify"), []), f, lambda got: [
            {"bookId": t["bookId"], "tuijianUrl": self.base + t["tuijianUrl"]} for t in got])

    def type(self, f, u):
        cats = [{k: c[k] for k in ("twoclassifctionid", "twoclassifctionName", "description")}
                | {"coverUrl": self.base + c["coverUrl"]}
                for c in CATEGORIES if c["classid"] == f.get("classid")]
        return ok(cats) if cats else NONE

    def type_gengduo(self, f, u):
        c = next((c for c in CATEGORIES if c["twoclassifctionid"] == f.get("twoclassid")), None)
        return self.listing(c["books"] if c else [], f,
                            lambda got: {"titleName": c["titleName"], "booktext": self.books(got)})

    def search(self, f, u):
        q = f.get("bookname", "").strip()
        ids = [i for i in sorted(BOOKS) if q and q in BOOKS[i]["bookName"]]
        return self.listing(ids, f, self.books)

    # -- money --
    def pay(self, f, u):
        try:
            fee = Decimal(f.get("fee", ""))
        except InvalidOperation:
            fee = Decimal(0)
        if not fee.is_finite() or fee <= 0:
            return {"code": 1, "msg": "bad fee"}
        order = {"orderid": secrets.token_hex(8), "body": f.get("body", ""), "fee": f.get("fee"),
                 "paytype": f.get("paytype", ""), "paid": False}
        STATE["orders"][order["orderid"]] = dict(order, userid=u["userid"])
        u["orders"].append(order["orderid"])
        return order                            # handed unparsed to the pay SDK as text

    def chongzhi(self, f, u):
        paid = [STATE["orders"][o] for o in u["orders"] if STATE["orders"][o]["paid"]]
        return self.listing(paid, f, lambda got: [{"body": o["body"], "notalFee": o["fee"]} for o in got])

    def dingyue(self, f, u):
        return self.listing(u["bought"], f, lambda got: [
            {"bookName": BOOKS[b]["bookName"], "chapterName": BOOKS[b]["chapters"][c - 1]["chapterName"]}
            for b, c in got])


UNSIGNED = {"user_tuichu", "key", "wx_login"}
SIGNED = {"user_inf", "book_city", "add_book", "book_zuijinyuedu", "mu_lu", "book_spirt", "chapter",
          "book_goodlick", "app_city", "huanyihuan", "bangdan", "tuijian_book", "type",
          "type_gengduo", "search", "pay", "chongzhi", "dingyue"}


# -- test-only control calls: only the tests call these; the app never does. They are the only
# -- way to credit a balance, to mark an order paid, or to make a call fail.
def test_credit(f):
    user = STATE["users"].get(f.get("userid", ""))
    try:
        amount = int(f.get("amount", ""))
    except ValueError:
        return {"ok": False, "msg": "bad amount"}
    if user is None:
        return {"ok": False, "msg": "no such user"}
    user["balance"] += amount
    return {"ok": True, "topUpDian": user["balance"]}


def test_pay_order(f):
    order = STATE["orders"].get(f.get("orderid", ""))
    if order is None:
        return {"ok": False, "msg": "no such order"}
    order["paid"] = True
    return {"ok": True, "order": order}


def test_fail(f):
    """The next call to /api/<name> answers HTTP 500, as a server error or a lost network would."""
    name = f.get("name", "")
    STATE["failing"][name] = STATE["failing"].get(name, 0) + 1
    return {"ok": True}


def test_reset(f):
    reset()
    return {"ok": True}


def test_state(userid):
    u = STATE["users"].get(userid)
    if u is None:
        return {"ok": False, "msg": "no such user"}
    return {"ok": True, "userid": u["userid"], "nickname": u["nickname"], "key": u["key"],
            "shelf": u["shelf"], "topUpDian": u["balance"], "fee": fee_of(u),
            "orders": [STATE["orders"][o] for o in u["orders"]], "bought": u["bought"],
            "progress": {str(b): c for b, c in u["progress"].items()}}


TESTS = {"credit": test_credit, "pay_order": test_pay_order, "fail": test_fail, "reset": test_reset}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):               # quiet
        pass

    def send(self, body, ctype="application/json; charset=utf-8", status=200):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/ping":
            return self.send({"ok": True})
        if url.path.startswith("/cover/"):
            return self.send(COVER, "image/png")
        if url.path == "/test/state":
            with LOCK:
                answer = test_state(dict(parse_qsl(url.query)).get("userid", ""))
            return self.send(answer)
        self.send({"code": 1, "msg": "not found"}, status=404)

    do_HEAD = do_GET

    def do_POST(self):
        size = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(size).decode("utf-8", "replace") if size > 0 else ""
        f = dict(parse_qsl(raw, keep_blank_values=True))
        parts = urlsplit(self.path).path.strip("/").split("/")
        if len(parts) != 2:
            return self.send({"code": 1, "msg": "not found"}, status=404)
        kind, name = parts
        if kind == "test" and name in TESTS:
            with LOCK:
                answer = TESTS[name](f)
            return self.send(answer)
        if kind != "api" or name not in UNSIGNED | SIGNED:
            return self.send({"code": 1, "msg": "not found"}, status=404)
        with LOCK:
            if STATE["failing"].get(name, 0) > 0:
                STATE["failing"][name] -= 1
                return self.send({"code": 1, "msg": "server error"}, status=500)
            user = STATE["users"].get(f.get("userid", "")) if name in SIGNED else None
            if name in SIGNED and (user is None or f.get("sign", "") != sign_of(f, user["key"])):
                answer = SIGN_ERROR
            else:
                answer = getattr(Api(self.server.server_address[1]), name)(f, user)
            body = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send(body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("book server stand-in on http://localhost:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
