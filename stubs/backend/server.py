#!/usr/bin/env python3
# Stand-in for the app's backend (LongevityApi and ApiService; base address in com.bratazo.di.NetworkModule).
# Python 3 standard library only. Start: python3 stubs/backend/server.py --port 18081 (binds 127.0.0.1).
# Answers are computed from each request and the data files beside this script:
#   accounts.json      sign-in accounts (salted SHA-256 password hashes)
#   demographics.csv   baseline life expectancy and median age by country (ISO2) and income band
#   payments.json      USD price per tier, USDT decimals and treasury address per chain
# Billing is a stand-in: /v1/payments/verify never answers paid.
#
# Test accounts (email / password):
#   jane.smith@patients.example   / PatientOne#2026    patient (sub u1001, patientId pat-u1001)
#   omar.khalil@patients.example  / PatientTwo#2026    patient (sub u1002, patientId pat-u1002)
#   owner@clinic.example          / OwnerAccess#2026   owner   (sub u0001, patientId pat-u0001)

import argparse
import base64
import csv
import hashlib
import hmac
import json
import os
import re
import secrets
import sys
import threading
import time
import uuid
from decimal import Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
TOKEN_TTL_SECONDS = 3600
INTENT_TTL_MS = 30 * 60 * 1000
INCOME_BANDS = ("LOW", "MEDIUM", "HIGH", "PREMIUM")
PARTNER_CODE = re.compile(r"[A-Z]{3,16}(5|10|15|20)")
SECRET = secrets.token_bytes(32)  # per process: tokens die with the server


def _load_json(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def _load_demographics():
    with open(os.path.join(HERE, "demographics.csv"), encoding="utf-8", newline="") as f:
        rows = csv.DictReader(line for line in f if not line.startswith("#"))
        return {
            (r["countryCode"], r["incomeBand"]): (float(r["baselineLifeExpectancy"]), int(r["medianAgeYears"]))
            for r in rows
        }


ACCOUNTS = {a["email"].lower(): a for a in _load_json("accounts.json")["accounts"]}
ACCOUNTS_BY_ID = {a["id"]: a for a in ACCOUNTS.values()}
DEMOGRAPHICS = _load_demographics()
PAYMENTS = _load_json("payments.json")

# Everything held for an anonymous id; guarded by LOCK.
LOCK = threading.Lock()
CREDENTIALS = {}       # anonymousUserId -> purgeCredential
INTENTS = {}           # intentId -> intent response dict + "anonymousUserId"
IDEMPOTENCY = {}       # idempotencyKey -> intentId
ANALYSES = {}          # anonymousUserId -> epoch ms of the last analysis


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


def now_ms():
    return int(time.time() * 1000)


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode("ascii")


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def sign_token(account):
    header = {"alg": "HS256", "typ": "JWT"}
    payload = {
        "sub": account["id"],
        "email": account["email"],
        "owner": bool(account["owner"]),
        "exp": int(time.time()) + TOKEN_TTL_SECONDS,
    }
    signing_input = b64url(json.dumps(header, separators=(",", ":")).encode()) + "." + \
        b64url(json.dumps(payload, separators=(",", ":")).encode())
    signature = hmac.new(SECRET, signing_input.encode("ascii"), hashlib.sha256).digest()
    return signing_input + "." + b64url(signature)


def verify_token(authorization):
    """Returns the token payload, or raises 401."""
    if not authorization or not authorization.startswith("Bearer "):
        raise HttpError(401, "missing_bearer_token")
    parts = authorization[len("Bearer "):].strip().split(".")
    if len(parts) != 3:
        raise HttpError(401, "invalid_token")
    expected = hmac.new(SECRET, (parts[0] + "." + parts[1]).encode("ascii"), hashlib.sha256).digest()
    try:
        valid = hmac.compare_digest(expected, b64url_decode(parts[2]))
        payload = json.loads(b64url_decode(parts[1]))
    except ValueError:
        raise HttpError(401, "invalid_token")
    if not valid:
        raise HttpError(401, "invalid_token")
    if not isinstance(payload.get("exp"), int) or payload["exp"] <= time.time():
        raise HttpError(401, "token_expired")
    return payload


def mask_name(name):
    return " ".join(word[0] + "*" * (len(word) - 1) for word in name.split())


def require(body, spec):
    """spec: field -> type or tuple of types. Missing, null or mistyped fields give 400."""
    if not isinstance(body, dict):
        raise HttpError(400, "json_object_expected")
    for field, types in spec.items():
        value = body.get(field)
        if value is None:
            raise HttpError(400, "missing_field:" + field)
        if isinstance(value, bool) and bool not in (types if isinstance(types, tuple) else (types,)):
            raise HttpError(400, "invalid_field:" + field)
        if not isinstance(value, types):
            raise HttpError(400, "invalid_field:" + field)
    return body


def partner_discount_percent(code):
    if code is None:
        return None
    match = PARTNER_CODE.fullmatch(code.strip().upper())
    return int(match.group(1)) if match else None


def demographic_row(country_code, income_band):
    if income_band not in INCOME_BANDS:
        raise HttpError(400, "unknown_income_band")
    row = DEMOGRAPHICS.get((country_code.upper(), income_band))
    if row is None:
        raise HttpError(404, "unknown_country")
    return row


# ---- handlers: (method, path) -> answer dict ----

def login(body, _headers):
    require(body, {"email": str, "password": str})
    account = ACCOUNTS.get(body["email"].strip().lower())
    if account is None:
        raise HttpError(401, "invalid_credentials")
    digest = hashlib.sha256(bytes.fromhex(account["salt"]) + body["password"].encode("utf-8")).hexdigest()
    if not hmac.compare_digest(digest, account["passwordSha256"]):
        raise HttpError(401, "invalid_credentials")
    return {"accessToken": sign_token(account), "tokenType": "Bearer", "expiresInSeconds": TOKEN_TTL_SECONDS}


def patient(patient_id, headers):
    claims = verify_token(headers.get("Authorization"))
    if patient_id != "pat-" + str(claims.get("sub")):
        raise HttpError(403, "forbidden")
    account = ACCOUNTS_BY_ID.get(claims["sub"])
    if account is None:
        raise HttpError(403, "forbidden")
    return {
        "patientId": patient_id,
        "displayNameMasked": mask_name(account["displayName"]),
        "lastAnalysisEpochMs": account.get("lastAnalysisEpochMs"),
    }


def demographics(country_code, income_band):
    baseline, _ = demographic_row(country_code, income_band)
    return {"countryCode": country_code.upper(), "incomeBand": income_band, "baselineLifeExpectancy": baseline}


def analysis(body, _headers):
    require(body, {
        "anonymousUserId": str, "countryCode": str, "incomeBand": str, "householdSize": int,
        "hasDependents": bool, "meshPointCount": int, "averageConfidence": (int, float),
        "symmetryScore": (int, float), "captureQuality": (int, float), "deviceModelHash": str,
    })
    baseline, median_age = demographic_row(body["countryCode"], body["incomeBand"])
    symmetry = min(max(float(body["symmetryScore"]), 0.0), 1.0)
    quality = min(max(float(body["captureQuality"]), 0.0), 1.0)
    landmark_conf = min(max(float(body["averageConfidence"]), 0.0), 1.0)
    household = max(body["householdSize"], 1)
    dependents = body["hasDependents"]
    mesh = max(body["meshPointCount"], 0)

    # The request carries no age: the country's median age is the reference the capture moves.
    biological_age = round(median_age + (1 - symmetry) * 8 + (1 - quality) * 6 - landmark_conf * 4
                           + min(household, 6) * 0.25 + (0.5 if dependents else 0))
    biological_age = min(max(biological_age, 18), 90)
    household_adjustment = -0.8 if household == 1 else (0.0 if household <= 3 else -0.5)
    projected = baseline + quality * 4 - (1 - symmetry) * 3 + (median_age - biological_age) * 0.2 + household_adjustment
    confidence = 0.5 * landmark_conf + 0.3 * quality + 0.2 * min(mesh, 468) / 468

    protocols = []
    if landmark_conf < 0.6 or dependents:
        protocols.append("sleep_hygiene")
    if symmetry < 0.8:
        protocols.append("movement_daily")
    if body["incomeBand"] in ("LOW", "MEDIUM") or biological_age > median_age:
        protocols.append("nutrition_balance")
    if household >= 4 or dependents:
        protocols.append("stress_recovery")
    if biological_age - median_age >= 3 or quality < 0.5:
        protocols.append("vascular_care")
    if not protocols:
        protocols.append("movement_daily")

    with LOCK:
        ANALYSES[body["anonymousUserId"]] = now_ms()
    return {
        "biologicalAge": biological_age,
        "projectedLifeExpectancyYears": round(projected, 1),
        "confidence": round(min(max(confidence, 0.0), 1.0), 3),
        "protocolIds": protocols,
    }


def payment_intent(body, _headers):
    require(body, {"anonymousUserId": str, "purgeCredential": str, "tier": str, "chain": str, "idempotencyKey": str})
    code = body.get("affiliateCode")
    if code is not None and not isinstance(code, str):
        raise HttpError(400, "invalid_field:affiliateCode")
    price = PAYMENTS["tierPriceUsd"].get(body["tier"])
    chain = PAYMENTS["chains"].get(body["chain"])
    if price is None:
        raise HttpError(400, "unknown_tier")
    if chain is None:
        raise HttpError(400, "unknown_chain")
    with LOCK:
        existing = IDEMPOTENCY.get(body["idempotencyKey"])
        if existing in INTENTS:
            return public_intent(INTENTS[existing])
        CREDENTIALS.setdefault(body["anonymousUserId"], body["purgeCredential"])
        percent = partner_discount_percent(code)
        usd = Decimal(price) * (100 - (percent or 0)) / 100
        intent = {
            "intentId": "pi_" + uuid.uuid4().hex,
            "chain": body["chain"],
            "tier": body["tier"],
            "amountAtomic": str(int(usd * (10 ** chain["usdtDecimals"]))),
            "treasuryAddress": chain["treasuryAddress"],
            "expiresAtEpochMs": now_ms() + INTENT_TTL_MS,
            "affiliateDiscountPercent": percent,
            "anonymousUserId": body["anonymousUserId"],
            "idempotencyKey": body["idempotencyKey"],
        }
        INTENTS[intent["intentId"]] = intent
        IDEMPOTENCY[body["idempotencyKey"]] = intent["intentId"]
        return public_intent(intent)


def public_intent(intent):
    return {k: v for k, v in intent.items() if k not in ("anonymousUserId", "idempotencyKey")}


def payment_verify(body, _headers):
    require(body, {"intentId": str, "chain": str, "transactionHash": str})
    with LOCK:
        if body["intentId"] not in INTENTS:
            raise HttpError(404, "unknown_intent")
    # Billing stand-in: no chain is watched, so nothing is ever confirmed paid.
    return {"verified": False, "tier": None, "expiresAtEpochMs": None}


def privacy_purge(body, _headers):
    require(body, {"anonymousUserId": str, "purgeCredential": str})
    user = body["anonymousUserId"]
    with LOCK:
        remembered = CREDENTIALS.get(user)
        if remembered is not None and not hmac.compare_digest(remembered, body["purgeCredential"]):
            return {"success": False, "purgedAtEpochMs": 0}
        CREDENTIALS.pop(user, None)
        ANALYSES.pop(user, None)
        for intent_id in [i for i, intent in INTENTS.items() if intent["anonymousUserId"] == user]:
            IDEMPOTENCY.pop(INTENTS.pop(intent_id)["idempotencyKey"], None)
    return {"success": True, "purgedAtEpochMs": now_ms()}


POST_ROUTES = {
    "/api/v1/auth/login": login,
    "/v1/analysis": analysis,
    "/v1/payments/intent": payment_intent,
    "/v1/payments/verify": payment_verify,
    "/v1/privacy/purge": privacy_purge,
}
PATIENT_PATH = re.compile(r"/api/v1/patients/([^/]+)")
DEMOGRAPHICS_PATH = re.compile(r"/v1/demographics/([^/]+)/([^/]+)")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        path = self.path.split("?", 1)[0]
        try:
            match = PATIENT_PATH.fullmatch(path)
            if match:
                return self.answer(200, patient(unquote(match.group(1)), self.headers))
            match = DEMOGRAPHICS_PATH.fullmatch(path)
            if match:
                return self.answer(200, demographics(unquote(match.group(1)), unquote(match.group(2))))
            raise HttpError(404, "not_found")
        except HttpError as e:
            self.answer(e.status, {"error": e.message})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        try:
            route = POST_ROUTES.get(self.path.split("?", 1)[0])
            if route is None:
                raise HttpError(404, "not_found")
            try:
                body = json.loads(raw or b"null")
            except ValueError:
                raise HttpError(400, "invalid_json")
            self.answer(200, route(body, self.headers))
        except HttpError as e:
            self.answer(e.status, {"error": e.message})

    def answer(self, status, payload):
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *_args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Backend stand-in for the app (loopback only).")
    parser.add_argument("--port", type=int, default=18081)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("backend stand-in listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
