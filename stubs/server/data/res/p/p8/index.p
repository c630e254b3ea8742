<!DOCTYPE html>
<html><head><meta charset="utf-8"></head><body><div id="ad"></div></body></html>
